/*
 * Builds chart series from the current user's cached history JSON, stored under the key userId +
 * "historylist". Each day's hour records become a 24-slot float list holding either the peak rate
 * or the volume divided by 1024. Every call to historysBeans also writes "startdate" to the cache.
 * getDayData and getDayFlow take one day, and getAllData joins all days.
 */
package cloud.dravenix.dravenix.utils;

import cloud.dravenix.dravenix.jsonbean.HistoryInfo;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class HistoryUtils {

    //获取日数据
    public static List<Float> getDayData(String date) {
        return (getMaxOrFlow(1, dayHistory(date).getHours()));
    }

    public static List<Float> getMaxOrFlow(int type, List<HistoryInfo.OutBean.HistorysBean.InfosBean> list) {
        // Starts with 24 zeros, so hours without records stay 0.
        List<Float> maxlist = defualtlist();
        if (list != null && list.size() != 0) {
            if (type == 1) {
                for (int i = 0; i < list.size(); i++) {
                    // Strips "0000" to get the slot, e.g. 130000 becomes "13" and 100000 becomes
                    // "10".
                    String hours = String.valueOf(list.get(i).getHour()).replace("0000", "");
                    // Removing and then inserting at the same index replaces one slot and keeps
                    // the size at 24. An hour outside 0..23 throws IndexOutOfBoundsException.
                    maxlist.remove(Integer.parseInt(hours));
                    maxlist.add(Integer.parseInt(hours), list.get(i).getMaxkbps() / 1024f);
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    // Hours are stripped the same way as above.
                    String hours = String.valueOf(list.get(i).getHour()).replace("0000", "");
                    maxlist.remove(Integer.parseInt(hours));
                    maxlist.add(Integer.parseInt(hours), list.get(i).getKbytes() / 1024f);
                }
            }
        }
        return maxlist;
    }


    public static List<Float> getDayFlow(String date) {
        return getMaxOrFlow(2, dayHistory(date).getHours());
    }


    public static List<Float> getAllData(int type) {
        List<HistoryInfo.OutBean.HistorysBean> bean = historysBeans();//获取有历史记录的数据
        List<Float> floatlist = new ArrayList<>();
        KLog.d("长度的数据**" + bean.size());
        if (bean.size() != 0) {
            for (int i = 0; i < bean.size(); i++) {
                KLog.e("最早日期数据**" + bean.get(0).getDate());
                // Each day is inserted at the front, so the last day comes first; 3 days give 72
                // values with day 3 in slots 0..23.
                floatlist.addAll(0, getMaxOrFlow(type, bean.get(i).getHours()));
                KLog.e("历史记录的长度" + floatlist.size());
            }
            return floatlist;
        }
        return floatlist;
    }


    public static List<Float> defualtlist() {
        List<Float> defualtlist = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            defualtlist.add(0f);
        }
        return defualtlist;
    }

    public static HistoryInfo.OutBean.HistorysBean dayHistory(String date) {
        HistoryInfo.OutBean.HistorysBean bean = new HistoryInfo.OutBean.HistorysBean();
        try {
            List<HistoryInfo.OutBean.HistorysBean> list = historysBeans();
            for (int i = 0; i < list.size(); i++) {
                // The last matching date wins. If there is no match or an exception, a fresh empty
                // bean is returned.
                if (list.get(i).getDate() == DateUtil.strToInt(date)) {
                    bean = list.get(i);
                }
            }
        } catch (Exception ex) {

        }
        return bean;
    }

    //获取史记录的对象
    public static List<HistoryInfo.OutBean.HistorysBean> historysBeans() {
        List<HistoryInfo.OutBean.HistorysBean> bean = new ArrayList<>();
        try {
            String userid = CacheUtil.getStringData("userId", "");
            String jsonhistory = CacheUtil.getStringData(userid + "historylist", ""); //获取json字符串
            if (!StringUtils.isEmpty(jsonhistory)) {
                bean = ParseJsonUtil.parseListJson(jsonhistory, HistoryInfo.OutBean.HistorysBean.class);
                // startdate is the first parsed day's date. An empty parsed list throws here, the
                // exception is swallowed, and the empty list is returned.
                CacheUtil.cacheIntData("startdate", bean.get(0).getDate());
            } else {
                CacheUtil.cacheIntData("startdate", DateUtil.getIntDate(DateUtil.getPhoneDateStr()));
                KLog.e("历史数据为空**" + DateUtil.getIntDate(DateUtil.getPhoneDateStr()));
            }
        } catch (Exception ex) {

        }
        return bean;
    }

    //历史数据的id集合
    public static List<Integer> historylist(String date) {
        List<Integer> list = new ArrayList<>();
        List<HistoryInfo.OutBean.HistorysBean> bean = historysBeans();  //历史记录列表
        for (int i = 0; i < bean.size(); i++) {
            // This is a substring match on the date's digits, so "05" matches any date whose
            // digits contain "05".
            if ((bean.get(i).getDate() + "").contains(date)) {
                list.add(bean.get(i).getDate());
            }
        }
        return list;
    }
}
