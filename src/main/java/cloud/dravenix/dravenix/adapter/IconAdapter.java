/*
 * Adapter that shows the icons of checked apps in one row of a grid and updates a label beside it.
 * setApps rebuilds the icon list from AppData. When no icon qualifies, it hides the grid and shows
 * the all-apps text; otherwise it shows the grid sized to exactly one column per icon.
 */
package cloud.dravenix.dravenix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;

import java.util.ArrayList;
import java.util.List;

public class IconAdapter extends BaseAdapter {


    private List<Drawable> mDatas;
    private Context mContext;
    private GridView mGridView;
    private TextView mTextView;
    private int iconWidth;

    public IconAdapter(Context context,GridView gridView,TextView textView) {
        mDatas = new ArrayList<>();
        mContext = context;
        mGridView = gridView;
        mTextView = textView;
        float density = mContext.getResources().getDisplayMetrics().density;
        // 24 dp in pixels: at density 2.0 this is 48 px, and fractional results are truncated
        // toward zero.
        iconWidth = (int) (24 * density);
    }


    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null rather than throwing, and getView then returns null for
        // them.
        if (position >= mDatas.size()){
            return null;
        }
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Drawable iconDraw = (Drawable) getItem(position);
        if (iconDraw == null){
            return null;
        }
        if (convertView == null){
            convertView = View.inflate(mContext, R.layout.adapter_icon,null);
        }
        ImageView iconImg = convertView.findViewById(R.id.iv_icon);
        iconImg.setImageDrawable(iconDraw);
        return convertView;
    }

    public void setApps(List<AppAdapter.AppData> appDatas){
        mDatas.clear();
        if (appDatas != null) {
            for (AppAdapter.AppData appData :
                    appDatas) {
                if (appData.checked && appData.appIcon != null) {
                    mDatas.add(appData.appIcon);
                }
            }
        }
        notifyDataSetChanged();
        if (mDatas.size() == 0){
            mGridView.setVisibility(View.GONE);
            mTextView.setText(mContext.getString(R.string.accel_all));
        }else {
            mGridView.setVisibility(View.VISIBLE);
            mTextView.setText(mContext.getString(R.string.accel_app));
            // The width is the icon count times the icon width, and the column count equals the
            // icon count, so all icons sit in one row. For example, 3 icons at 48 px give a 144 px
            // wide grid of 3 columns. The LinearLayout params assume the grid's parent is a
            // LinearLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mDatas.size() * iconWidth,ViewGroup.LayoutParams.MATCH_PARENT);
            mGridView.setLayoutParams(params);
            mGridView.setColumnWidth(iconWidth);
            mGridView.setNumColumns(mDatas.size());
        }
    }

}
