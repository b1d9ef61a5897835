/*
 * Stores values in one SharedPreferences file named by CACHE_FILE_NAME, as ints, booleans,
 * strings, or objects and lists turned into JSON with Gson, and also writes and reads JSON lists
 * through an ACache instance the caller passes in. Every preference method shares the static
 * mSharedPreferences. It is opened lazily on first use from UIUtils.getContext(), or from
 * BaseComActivity.comActivity when that is null, or from the caller's Context in the overloads
 * that take one. Once opened it is reused, so a Context passed later is ignored. getDataList reads
 * the field without opening it, so it sees nothing until another method has opened the file. List
 * entries written to ACache with data expire after 7*24*60*60 = 604800 seconds.
 */
package cloud.dravenix.dravenix.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.utils.ParseJsonUtil;
import cloud.dravenix.dravenix.utils.StringUtils;
import cloud.dravenix.dravenix.utils.UIUtils;

import com.google.gson.Gson;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class CacheUtil {
    public static final String CACHE_FILE_NAME = "config";
    /**
     * Null until the first preference access; after that one handle serves every method.
     */
    private static SharedPreferences mSharedPreferences;

    /**
     * Every method without a Context repeats this open block; commit writes synchronously and its
     * boolean result is not checked.
     */
    public static void cacheIntData(String key, int value) {
        if (mSharedPreferences == null) {
            if (UIUtils.getContext() == null) {
                // Fallback used when UIUtils has no context yet; BaseComActivity.comActivity must
                // already be set at that point.
                mSharedPreferences = BaseComActivity.comActivity.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            } else {
                mSharedPreferences = UIUtils.getContext().getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            }
        }
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static int getIntData(String key, int defValue) {
        if (mSharedPreferences == null) {
            if (UIUtils.getContext() == null) {
                mSharedPreferences = BaseComActivity.comActivity.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            } else {
                mSharedPreferences = UIUtils.getContext().getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            }
        }
        // Returns defValue when the key is absent. A key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return mSharedPreferences.getInt(key, defValue);
    }

    public static void cacheStringData(String key, String value) {
        if (mSharedPreferences == null) {
            if (UIUtils.getContext() == null) {
                mSharedPreferences = BaseComActivity.comActivity.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            } else {

                mSharedPreferences = UIUtils.getContext().getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            }
        }
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public static String getStringData(String key, String defValue) {
        if (mSharedPreferences == null) {
            if (UIUtils.getContext() == null) {
                mSharedPreferences = BaseComActivity.comActivity.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            } else {
                mSharedPreferences = UIUtils.getContext().getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            }
        }
        return mSharedPreferences.getString(key, defValue);
    }

    public static void cacheBooleanData(String key, Boolean value) {
        if (mSharedPreferences == null) {
            if (UIUtils.getContext() == null) {
                mSharedPreferences = BaseComActivity.comActivity.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            } else {
                mSharedPreferences = UIUtils.getContext().getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            }
        }
        // The Boolean is unboxed for putBoolean, so a null value throws NullPointerException.
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static Boolean getBooleanData(String key, Boolean defValue) {
        if (mSharedPreferences == null) {
            if (UIUtils.getContext() == null) {
                mSharedPreferences = BaseComActivity.comActivity.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            } else {
                mSharedPreferences = UIUtils.getContext().getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            }
        }
        // defValue is unboxed before the lookup, so it must be non-null even when the key exists.
        return mSharedPreferences.getBoolean(key, defValue);
    }

    /**
     * The Context-taking overloads use context only while the shared handle is still null;
     * otherwise they write to the file already open.
     */
    public static void cacheIntData(Context context, String key, int value) {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static int getIntData(Context context, String key, int defValue) {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences.getInt(key, defValue);
    }

    public static void cacheStringData(Context context, String key, String value) {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        }
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public static String getStringData(Context context, String key, String defValue) {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences.getString(key, defValue);
    }

    public static void cacheBooleanData(Context context, String key, Boolean value) {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        }
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static Boolean getBooleanData(Context context, String key, Boolean defValue) {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences.getBoolean(key, defValue);
    }

    /**
     * Replaced by a new Gson on each setDataList call.
     */
    public static Gson gsonlist;

    public static <T> void setDataList(String tag, List<T> datalist) {
        // Only a null list returns early; an empty list is stored as the JSON text "[]".
        if (null == datalist || datalist.size() < 0) {
            return;
        }
        gsonlist = new Gson();
        String strJson = gsonlist.toJson(datalist);
        cacheStringData(tag, strJson);
    }

    public static <T> List<T> getDataList(String tag, Class<T> cls) {
        List<T> datalist = new ArrayList<T>();
        // Unlike the other readers, this never opens the preferences itself and returns an empty
        // list if nothing has opened them yet.
        if (null == mSharedPreferences) {
            SpeedDriver.logInfo("缓存的上下文是空的");
            return datalist;
        }
        String strJson = mSharedPreferences.getString(tag, "");
        if (null == strJson || "".equals(strJson)) {
            return datalist;
        }
        try {
            // A parse failure is printed, and the empty list created above is returned.
            datalist = ParseJsonUtil.parseListJson(strJson, cls);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return datalist;
    }


    /**
     * A null entity returns without writing, so any earlier value under tag stays.
     */
    public static <T> void setBeanData(String tag, T entity) {
        if (null == entity) {
            return;
        }
        Gson gson = new Gson();
        String strJson = gson.toJson(entity);
        cacheStringData(tag, strJson);
    }

    public static <T> T getBeanData(String tag, Class<T> clz) {
        // A null default tells an absent key apart; a stored "" still reaches the parser.
        String json = getStringData(tag, null);
        if (null == json) {
            return null;
        }
        T t = null;
        try {
            // Any parse exception is printed and null is returned.
            t = ParseJsonUtil.parseMoreJson(json, clz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }


    public static <T> List<T> getCacheData(String cache, Class<T> model) {
        List<T> list = new ArrayList<T>();
        // Text of two characters or fewer is returned as an empty list without parsing. For
        // example "[]" has length 2.
        if (cache == null || StringUtils.isEmpty(cache) || cache.length() <= 2)
            return list;
        try {
            list = ParseJsonUtil.parseListJson(cache, model);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The ACache key is cacheKei + url, e.g. "home" + "/list" gives "home/list"; getCache with the
     * same cacheKei reads it back.
     */
    public static void putCache(ACache mcache, String url, List<?> result, String cacheKei) {
        String json = "";
        if (result != null && result.size() > 0) {
            Gson gson = new Gson();
            json = gson.toJson(result);
        }
        // Non-empty JSON is kept for 604800 seconds (seven days); an empty result is stored with
        // no lifetime.
        if (!StringUtils.isEmpty(json))
            mcache.put(cacheKei + url, json, 7 * 24 * 60 * 60);
        else
            mcache.put(cacheKei + url, json);//如果数据为空就清除缓存里的
    }

    /**
     * Parses a single object rather than a list; an empty or absent entry gives null.
     */
    public static <T> T getJsonCache(ACache mcache, String tag, Class<T> cls) {
        String json = mcache.getAsString(tag);
        if (!StringUtils.isEmpty(json)) {
            return ParseJsonUtil.jsonToClass(json, cls);
        }
        return null;
    }

    //直接缓存json
    public static void putCache(ACache mcache, String url, List<?> result) {
        // Same as the four-argument putCache but keyed by url alone, matching the three-argument
        // getCache.
        String json = "";
        if (result != null && result.size() > 0) {
            Gson gson = new Gson();
            json = gson.toJson(result);
        }
        if (!StringUtils.isEmpty(json))
            mcache.put(url, json, 7 * 24 * 60 * 60);
        else
            mcache.put(url, "");
    }

    //缓存json
    public static void putCache(ACache mcache, String url, String result) {
        // Unlike the list versions, an empty or null result writes nothing, so the previous entry
        // under url stays.
        if (!StringUtils.isEmpty(result))
            mcache.put(url, result, 7 * 24 * 60 * 60);
    }

    /**
     * Reads the key built as cacheKei + url. An empty entry is logged and an empty list is
     * returned; getCacheData also turns "[]" into an empty list.
     */
    public static <T> List<T> getCache(ACache mcache, String url, Class<T> cls, String cacheKei) {
        List<T> list = new ArrayList<T>();
        String cache = mcache.getAsString(cacheKei + url);
        if (!StringUtils.isEmpty(cache)) {
            list = getCacheData(cache, cls);
        } else {
            KLog.e("获取的缓存解字符串为空**" + cache);
        }
        return list;
    }

    public static <T> List<T> getCache(ACache mcache, String url, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        String cache = mcache.getAsString(url);
        if (!StringUtils.isEmpty(cache)) {
            list = getCacheData(cache, cls);
        } else {
            KLog.e("获取的缓存解字符串为空**" + cache);
        }
        return list;
    }

    /**
     * 根据key删除一个缓存
     **/
    public static void remove(String key) {
        // Opens the file the same way as the other no-Context methods, then deletes key with a
        // synchronous commit.
        if (mSharedPreferences == null) {
            if (UIUtils.getContext() == null) {
                mSharedPreferences = BaseComActivity.comActivity.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            } else {
                mSharedPreferences = UIUtils.getContext().getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            }
        }
        mSharedPreferences.edit().remove(key).commit();
    }

}
