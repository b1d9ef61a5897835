/*
 * Binds each order record into one recycled list row, filling in the plan name, total duration,
 * date and time, order number, and a status and payment row. The base adapter's getView hands
 * holderItem a holder whose child views are looked up once and then cached, so each call only
 * rewrites text and visibility. Duration switches from hours to days above 24 hours, and the price
 * suffix depends on the payment channel.
 */
package cloud.dravenix.dravenix.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.adapter.base.CommonViewHolder;
import cloud.dravenix.dravenix.adapter.base.MyListBaseAdapter;
import cloud.dravenix.dravenix.jsonbean.OrderList;
import cloud.dravenix.dravenix.utils.DateUtil;
import cloud.dravenix.dravenix.utils.StringUtils;
import cloud.dravenix.dravenix.utils.UIUtils;
import cloud.dravenix.dravenix.utils.VipUtils;

import java.util.List;

public class OrderListAdapter extends MyListBaseAdapter<OrderList.OutBean.OrdersBean>{

    private List<OrderList.OutBean.OrdersBean> mDatas;
    private Context context;
    public OrderListAdapter(Context mContext, List<OrderList.OutBean.OrdersBean> mDatas, int mLayoutId) {
        super(mContext, mDatas, mLayoutId);
        this.context=mContext;
        this.mDatas=mDatas;

    }

    @Override
    public void holderItem(CommonViewHolder holder, OrderList.OutBean.OrdersBean order, int itemposition) {
        TextView order_time=holder.getView(R.id.order_time);
        TextView order_status=holder.getView(R.id.order_status);
        TextView order_type=holder.getView(R.id.order_type);
        TextView order_num=holder.getView(R.id.order_num);
        TextView order_pay=holder.getView(R.id.order_pay);
        TextView order_alldays=holder.getView(R.id.order_alldays);
        LinearLayout linearLayout=holder.getView(R.id.orderlist_bg);
        order_type.setText(VipUtils.goodsMember(order.getMemberid()));
        // Only values strictly above 24 switch to days: 24 shows "24" with the hour string, while
        // 48 shows order.getHours()/24, which is 2, with the days string.
        if (order.getHours()>24){
            order_alldays.setText(context.getString(R.string.order_all_time)+(order.getHours()/24)+context.getString(R.string.days));
        }else {
            order_alldays.setText(context.getString(R.string.order_all_time)+order.getHours()+context.getString(R.string.cou_hour));
        }
        // Date and time are formatted separately by DateUtil and then joined with a single space.
        order_time.setText(DateUtil.getDateStr(order.getDate())+" "+DateUtil.getTimeStr(order.getTime()));
        order_num.setText(context.getString(R.string.order_num)+order.getOrderid());

        // Only successful orders show the status and payment row; failed ones clear the status and
        // hide the row with GONE, and because rows are recycled both are reset on every bind.
        if (order.isSuccessed()){
            linearLayout.setVisibility(View.VISIBLE);
            order_status.setText(context.getString(R.string.order_type));
            order_status.setTextColor(UIUtils.getColor(R.color.login_));
            // The channels "google" and "paypal" get the USD suffix, and any other channel gets
            // the RMB suffix; both branches pass the value through StringUtils.getTypePrice with
            // argument 2.
            if (order.getPaychannel().equals("google")||order.getPaychannel().equals("paypal")){
                UIUtils.setTextView(order_pay,context.getString(R.string.order_pay)+StringUtils.getTypePrice(order.getPayvalue(),2)+context.getString(R.string.oof_usd),12);
            }else {
                UIUtils.setTextView(order_pay,context.getString(R.string.order_pay)+StringUtils.getTypePrice(order.getPayvalue(),2)+context.getString(R.string.oof_rmb),12);
            }
        }else {
            linearLayout.setVisibility(View.GONE);
            order_status.setText("");
        }
    }

}
