/*
 * List adapter that shows apps as rows of icon, name and a tick mark. Callers fill it with addData
 * and clearData and must call notifyDataSetChanged themselves. While the all-apps flag is set,
 * every row shows the tick; once it is cleared, only rows whose checked field is true show it.
 */
package cloud.dravenix.dravenix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends BaseAdapter {


    private List<AppData> mDatas;
    private Context mContext;
    /**
     * Starts true, so every row shows the yes mark until setAllApp(false) is called.
     */
    private boolean mAllApp = true;

    public AppAdapter(Context context) {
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
            convertView = View.inflate(mContext, R.layout.adapter_appinfo_item,null);
        }
        AppData appData = mDatas.get(position);
        ImageView appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
        TextView appName = (TextView) convertView.findViewById(R.id.app_name);
        ImageView appChecked = (ImageView) convertView.findViewById(R.id.app_checked);
        // Every view is set on each call because convertView may be a recycled row still showing
        // another app; a null icon falls back to the launcher mipmap.
        if (appData.appIcon == null) {
            appIcon.setImageDrawable(UIUtils.getDrawable(R.mipmap.ic_launcher));
        } else {
            appIcon.setImageDrawable(appData.appIcon);
        }

        appName.setText(appData.appName);
        if (mAllApp || appData.checked){
            appChecked.setBackground(UIUtils.getDrawable(R.drawable.ic_dialog_yes));
        }else {
            appChecked.setBackground(UIUtils.getDrawable(R.drawable.ic_app_no_check));
        }

        return convertView;
    }

    /**
     * Appends without notifying the list view.
     */
    public void addData(AppData appData){
        mDatas.add(appData);
    }

    public void clearData(){
        mDatas.clear();
    }

    public void setAllApp(boolean allApp) {
        mAllApp = allApp;
    }

    public static class AppData{
        public String appPackageName;
        public String appName;
        public Drawable appIcon;
        /**
         * Starts false; IconAdapter reads this flag and appIcon to choose the icons it shows.
         */
        public boolean checked;
        public AppData(String appName,String packageName,Drawable icon){
            this.appName = appName;
            this.appPackageName = packageName;
            this.appIcon = icon;
            checked = false;
        }
    }
}
