/*
 * Generic list adapter in which subclasses supply a row layout id and implement holderItem.
 * getView obtains a cached CommonViewHolder, records a default selection for the position, and
 * calls holderItem with that position's item. The data list is shared state that add, remove,
 * updateList and clear change in place before calling notifyDataSetChanged so the list redraws. A
 * per-position selection map and the cached user id are kept for subclasses to read.
 */
package cloud.dravenix.dravenix.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import com.socks.library.KLog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class MyListBaseAdapter<T> extends BaseAdapter {
    /**
     * Each adapter keeps its own selection map.
     */
    public HashMap<Integer, Boolean> isSelected;
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mDatas;
    protected int mLayoutId;
    protected String type = "";
    protected String userId;

    public MyListBaseAdapter(Context context, List<T> mDatas, int mLayoutId) {
        this.mInflater = LayoutInflater.from(context);

        this  .mContext = context;
        this.mDatas = mDatas;
        this.mLayoutId = mLayoutId;
        isSelected = new HashMap< Integer, Boolean>();

       // Read once at construction with an empty-string default, so a later change to the cached
       // value is not seen by this adapter.
       userId = CacheUtil.getStringData("userID", "");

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
        // The id is the position itself, so ids do not stay stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        CommonViewHolder mHolder = CommonViewHolder.get(mContext, convertView, position, mLayoutId, viewGroup);


        // The first bind of each position stores false, so later reads of the map for positions
        // already bound return a value instead of null.
        if (getIsSelected().get(position) == null) {
            getIsSelected().put(position, false);
        }
        T item = (T) getItem(position);
        holderItem(mHolder, item, position);

        return mHolder.getConvertView();
    }

    /**
     * 1.更新缓存数据
     *
     * @param page 更新的页面数据类型
     */
    public List<T> updateCacheData(String page) {
        KLog.e("更新的页面数据类型**" + page);
        return getmDatas();

    }


    /**
     * 2.实现抽象方法
     *
     */
    public abstract void holderItem(CommonViewHolder mHolder, T item, int position);

    /**
     * A null list is replaced by an empty LinkedList before appending, and the new items go after
     * the existing ones, as when loading another page.
     */
    public void updateList(List<T> datas) {
        if (mDatas == null) {
            mDatas = new LinkedList<>();
        }
        mDatas.addAll(datas);
        setmDatas(mDatas);



        notifyDataSetChanged();
    }

    public void add(T data) {
        if (mDatas == null) {
            mDatas = new LinkedList<>();
        }
        mDatas.add(data);
        setmDatas(mDatas);



        notifyDataSetChanged();
    }

    public void add(int position, T data) {
        if (mDatas == null) {
            mDatas = new LinkedList<>();
        }
        mDatas.add(position, data);
        setmDatas(mDatas);



        notifyDataSetChanged();
    }

    public void remove(T data) {
        if (mDatas != null) {
            mDatas.remove(data);
        }

        setmDatas(mDatas);


        notifyDataSetChanged();
    }

    /**
     * Removes by index, so a position outside the list throws from List.remove.
     */
    public void remove(int position) {
        if (mDatas != null) {
            mDatas.remove(position);
        }
        setmDatas(mDatas);

        notifyDataSetChanged();
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        setmDatas(mDatas);



        notifyDataSetChanged();
    }

    public String getType() {
       return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<T> getmDatas() {
        return mDatas;
    }

    public void setmDatas(List<T> mDatas) {
        this.mDatas = mDatas;
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }
}
