/*
 * Recycler adapter for exactly two fixed membership cards, with no data list: position 0 shows the
 * first tier and any other position the second. Each bind sets the background, texts, colours and
 * margins in both branches, so a recycled holder never keeps the other card's look.
 */
package cloud.dravenix.dravenix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.utils.ScreenUtils;

public class MemberAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int mLayoutId;
    private Context mContext;

    public MemberAdapter(Context context,int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(mLayoutId,parent,false);
        return new MemberViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RelativeLayout rlBg = holder.itemView.findViewById(R.id.vip_rl_bg);
        TextView tvName = holder.itemView.findViewById(R.id.vip_name);
        TextView tvDes = holder.itemView.findViewById(R.id.vip_des);
        // The cast requires vip_rl_bg to sit directly in a LinearLayout in the given layout. The
        // params object is changed in place and set again below so the new margins take effect.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlBg.getLayoutParams();
        if (position == 0){
            rlBg.setBackgroundResource(R.mipmap.card_vip1);
            tvName.setText(mContext.getString(R.string.user_member1));
            tvDes.setText(mContext.getString(R.string.member_card1));
            tvName.setTextColor(Color.parseColor("#C0935F"));
            tvDes.setTextColor(Color.parseColor("#C0935F"));
            layoutParams.setMargins(ScreenUtils.dp2px(mContext,16),ScreenUtils.dp2px(mContext,12),0,0);
        }else {
            rlBg.setBackgroundResource(R.mipmap.card_vip2);
            tvName.setText(mContext.getString(R.string.user_member2));
            tvDes.setText(mContext.getString(R.string.member_card2));
            tvName.setTextColor(Color.parseColor("#FFF6E1"));
            tvDes.setTextColor(Color.parseColor("#FFF6E1"));
            // Only the second card gets a right margin (dp2px of 16), so the row ends with the
            // same gap it starts with. The first card has no right margin, which leaves the second
            // card's left margin as the space between them.
            layoutParams.setMargins(ScreenUtils.dp2px(mContext,16),ScreenUtils.dp2px(mContext,12),ScreenUtils.dp2px(mContext,16),0);
        }
        rlBg.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    public static class MemberViewHolder extends RecyclerView.ViewHolder{
        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
