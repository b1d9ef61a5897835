/*
 * Adapter for purchase plans: each PricesBean becomes a card with a period title, a price in
 * dollars or yuan, and an optional promotion tag. The selected position and the currency flag are
 * kept here. setSelect, setPriceUsd and setDatas each call notifyDataSetChanged, so every card is
 * redrawn with the new state. Colours depend on whether the plan's member id is member1 and on
 * whether the card is the selected one.
 */
package cloud.dravenix.dravenix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.jsonbean.UserJson;
import cloud.dravenix.dravenix.utils.StringUtils;
import cloud.dravenix.dravenix.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends BaseAdapter {

    private List<UserJson.OutBean.PricesBean> mDatas;
    private Context mContext;
    /**
     * Index of the highlighted card; 0 by default, so the first card starts selected.
     */
    private int selectPos = 0;
    private boolean priceUsd = true;

    public CardAdapter(Context context) {
        mDatas = new ArrayList<>();
        mContext = context;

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
        if (convertView == null){
            convertView = View.inflate(mContext, R.layout.adapter_shopping_goods,null);
        }
        UserJson.OutBean.PricesBean pricesBean = mDatas.get(position);
        TextView goodsTitle = (TextView) convertView.findViewById(R.id.tv_card_title);
        TextView goodsPrice = (TextView) convertView.findViewById(R.id.tv_card_price);
        TextView goodsRecommend = convertView.findViewById(R.id.tv_recommend);
        TextView goodsUnit = convertView.findViewById(R.id.tv_card_currency);
        LinearLayout itemBg = convertView.findViewById(R.id.card_bg);
        // The title comes from the position, not the data: 0 is the month plan, 1 the season plan,
        // and any later index the year plan.
        if (position == 0){
            goodsTitle.setText(mContext.getString(R.string.flow_month));
        }else if (position == 1){
            goodsTitle.setText(mContext.getString(R.string.flow_season));
        } else{
            goodsTitle.setText(mContext.getString(R.string.flow_year));
        }
        // The member id must not be null, as equals is called on it. For member1 the price and
        // currency keep their accent colour whether or not the card is selected, and only the
        // title and background change. Other ids use the light colour and the second background
        // only when selected, and dark text otherwise.
        if (pricesBean.getMemberid().equals("member1")){
            goodsPrice.setTextColor(Color.parseColor("#C0935F"));
            goodsUnit.setTextColor(Color.parseColor("#C0935F"));
            if (position == selectPos){
                goodsTitle.setTextColor(Color.parseColor("#C0935F"));
                itemBg.setBackgroundResource(R.drawable.bg_member1);
            }else {
                goodsTitle.setTextColor(Color.parseColor("#333333"));
                itemBg.setBackgroundResource(R.drawable.bg_white_card);
            }
        }else {
            if (position == selectPos){
                goodsPrice.setTextColor(Color.parseColor("#FFF6E1"));
                goodsUnit.setTextColor(Color.parseColor("#FFF6E1"));
                goodsTitle.setTextColor(Color.parseColor("#FFF6E1"));
                itemBg.setBackgroundResource(R.drawable.bg_member2);
            }else {
                goodsPrice.setTextColor(Color.parseColor("#333333"));
                goodsUnit.setTextColor(Color.parseColor("#333333"));
                goodsTitle.setTextColor(Color.parseColor("#333333"));
                itemBg.setBackgroundResource(R.drawable.bg_white_card);
            }
        }
        // The tag shows the plan's info text only when the plan adds days; otherwise it is removed
        // from the layout with GONE.
        if (pricesBean.getAddDays() > 0){
            goodsRecommend.setVisibility(View.VISIBLE);
            goodsRecommend.setText(pricesBean.getInfo());
        }else {
            goodsRecommend.setVisibility(View.GONE);
        }

        // The unit symbol and the price field switch together, so a card never pairs the dollar
        // sign with the yuan price.
        if (priceUsd){
            goodsUnit.setText("$");
            UIUtils.setTextView(goodsPrice,StringUtils.getTypePrice(pricesBean.getPriceUSD(),2),14);
        }else {
            goodsUnit.setText("￥");
            UIUtils.setTextView(goodsPrice,StringUtils.getTypePrice(pricesBean.getPriceCNY(),2),14);
        }

        return convertView;
    }


   public void setSelect(int position){
       selectPos = position;
       notifyDataSetChanged();
   }

    public void setPriceUsd(boolean isusd){
        priceUsd = isusd;
        notifyDataSetChanged();
    }

    /**
     * A non-null list is kept by reference, not copied, so later changes to it by the caller show
     * here; null gives an empty list and leaves the caller's list alone.
     */
    public void setDatas(List<UserJson.OutBean.PricesBean> pricesBeans){
        if (pricesBeans == null){
            mDatas = new ArrayList<>();
        }else {
            mDatas = pricesBeans;
        }
        notifyDataSetChanged();
    }

}
