/*
 * List adapter for coupons that inflates the layout id given by the caller through
 * CommonViewHolder. Each row gets a fixed use-now label and background, a duration in days or
 * hours, and an expiry date. setDatas replaces the list and redraws it.
 */
package cloud.dravenix.dravenix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.adapter.base.CommonViewHolder;
import cloud.dravenix.dravenix.jsonbean.CouponJson;
import cloud.dravenix.dravenix.utils.DateUtil;
import cloud.dravenix.dravenix.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

    private List<CouponJson.OutBean.CouponsBean> mDatas;
    private Context mContext;
    private int mLayoutId;

    public CouponAdapter(Context context,int layoutId) {
        mDatas = new ArrayList<>();
        mContext = context;
        mLayoutId = layoutId;
    }


    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= mDatas.size()){
            return null;
        }
        CommonViewHolder holder = CommonViewHolder.get(mContext, convertView, position, mLayoutId, parent);
        CouponJson.OutBean.CouponsBean couponsBean = mDatas.get(position);
        LinearLayout adaCoupon  = (LinearLayout) holder.getView(R.id.ada_coupon);
        TextView couponUse = (TextView) holder.getView( R.id.coupon_use);
        TextView couponName = (TextView) holder.getView( R.id.coupon_name);
        TextView couponEndTime = (TextView) holder.getView( R.id.coupon_period);
        couponUse.setText(mContext.getString(R.string.use_now));
        adaCoupon.setBackground(UIUtils.getDrawable(R.drawable.coupon_bg));
        // Hours of 24 or more are shown as whole days by integer division, so 36 and 47 both
        // become 1 day. Below 24 the hours are shown as they are, for example 5 hours.
        if (couponsBean.getHours() > 24 || couponsBean.getHours() == 24){
            couponName.setText((couponsBean.getHours() / 24)+mContext.getString(R.string.cou_day)+ mContext.getString(R.string.coupon_vip_time));
        }else {
            couponName.setText(couponsBean.getHours()+mContext.getString(R.string.cou_hour) + mContext.getString(R.string.coupon_vip_time));
        }
        // The expiry value is formatted by DateUtil.getDateStr and appended after the valid-until
        // label.
        couponEndTime.setText(mContext.getString(R.string.cou_valid_until)+ DateUtil.getDateStr(couponsBean.getExpire()));
        return holder.getConvertView();
    }

    public void setDatas(List<CouponJson.OutBean.CouponsBean> couponsBeans){
        // Null empties the current list in place, so if that list was passed in by an earlier
        // call, the caller's list is emptied too. A non-null list is kept by reference, not
        // copied.
        if (couponsBeans == null){
            mDatas.clear();
        }else {
            mDatas = couponsBeans;
        }
        notifyDataSetChanged();
    }

}
