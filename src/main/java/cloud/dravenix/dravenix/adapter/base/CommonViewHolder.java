/*
 * Wraps one inflated row view and caches its child views by id, so repeated binds skip
 * findViewById. The holder stores itself as the view's tag, and get returns that tag when the list
 * passes back a recycled view, creating a new holder only when convertView is null.
 */
package cloud.dravenix.dravenix.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class CommonViewHolder {


    public View mConvertView;
    public Context context;
    public HashMap<Integer, View> map = new HashMap<Integer, View>();

    public CommonViewHolder(Context context, int position, int layoutId, ViewGroup parent) {
        super();
        // 初始化converView的时候，view本身必须要初始化
        mConvertView = View.inflate(context, layoutId, null);
        // The tag lets get recover this same holder, with its filled map, from a recycled
        // convertView.
        mConvertView.setTag(this);

    }

    public CommonViewHolder(Context mContext, int mLayoutId, ViewGroup mParent) {
        super();
        // 初始化converView的时候，view本身必须要初始化
        mConvertView = View.inflate(mContext, mLayoutId, null);
        mConvertView.setTag(this);
    }

    public static CommonViewHolder get(Context context, View convertView, int position, int layoutId, ViewGroup parent) {
        if (convertView == null) {
            return new CommonViewHolder(context, position, layoutId, parent);
        }
        return (CommonViewHolder) convertView.getTag();
    }

    public <T extends View> T getView(int viewId) {
        //查找map中是否有viewId的子控件
        View childView = map.get(viewId);
        // A null lookup result is also stored, so an id missing from the layout is searched for
        // again on each call.
        if (childView == null) {
            //1.map中没有，再找findviewById
            childView = mConvertView.findViewById(viewId);
            //2.再存入map
            map.put(viewId, childView);
        }

        // 否则就从HashMap中拿
        return (T) childView;
    }

    public View getConvertView() {
        return mConvertView;
    }





}
