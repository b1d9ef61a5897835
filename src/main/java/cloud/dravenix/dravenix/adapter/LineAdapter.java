/*
 * List adapter for network lines, each a pair of address and description. Rows are styled from the
 * user's speed limit and marked when their address equals the gateway address stored in user
 * params. Both values are read from SpeedDriver on every getView, so any redraw shows their
 * current state.
 */
package cloud.dravenix.dravenix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class LineAdapter extends BaseAdapter {


    private List<LineData> mDatas;
    private Context mContext;

    public LineAdapter(Context context) {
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
            convertView = View.inflate(mContext, R.layout.adapter_intelligence_line,null);
        }
        LineData lineData = mDatas.get(position);
        ImageView lineIcon = (ImageView) convertView.findViewById(R.id.line_icon);
        TextView lineName = (TextView) convertView.findViewById(R.id.line_name);
        TextView lineChecked = (TextView) convertView.findViewById(R.id.line_checked);
        lineName.setText(lineData.lineDesc);
        long userLimit = SpeedDriver.getUserInfoLong("limitkbps");
        // Below 5120, only the first row gets the free icon and normal text colour, and every
        // other row gets the VIP icon in the hint colour. At 5120 or above, every row gets the VIP
        // icon in the normal colour.
        if (userLimit < 5120){
            if (position == 0){
                lineIcon.setImageResource(R.drawable.ic_line_free_icon);
                lineName.setTextColor(UIUtils.getColor(R.color.nomalcolor));
            }else {
                lineIcon.setImageResource(R.drawable.ic_line_vip_icon);
                lineName.setTextColor(UIUtils.getColor(R.color.hintcolor));
            }
        }else {
            lineIcon.setImageResource(R.drawable.ic_line_vip_icon);
            lineName.setTextColor(UIUtils.getColor(R.color.nomalcolor));
        }

        // When no gateAddr is stored, a fixed default is compared instead; lineAddr must not be
        // null, as equals is called on it.
        String gateAddr = SpeedDriver.getUserParamString("gateAddr", "192.168.8.8");
        if (lineData.lineAddr.equals(gateAddr)) {
            lineChecked.setBackground(UIUtils.getDrawable(R.drawable.ic_dialog_yes));
        }else {
            lineChecked.setBackground(UIUtils.getDrawable(R.drawable.ic_app_no_check));
        }
        return convertView;
    }

    /**
     * Appends without notifying; the caller must call notifyDataSetChanged.
     */
    public void addData(String lineAddr,String lineDesc){
        mDatas.add(new LineData(lineAddr,lineDesc));
    }

    /**
     * The constructor takes the address first and the description second, the reverse of the field
     * order.
     */
    public static class LineData {
        public String lineDesc;
        public String lineAddr;
        public LineData(String lineAddr,String lineDesc){
            this.lineAddr = lineAddr;
            this.lineDesc = lineDesc;
        }
    }
}
