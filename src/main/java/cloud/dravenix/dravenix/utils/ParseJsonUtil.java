package cloud.dravenix.dravenix.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 解析或生成json数据
 */
public class ParseJsonUtil<T> {

    /**
     * 获取整个List列表
     * @param returnStr
     * @param t
     * @return
     * @throws Exception
     */
    public static <T> List<T> parseListJson(String returnStr, Class<T> t) throws Exception {
        List<T> beans = new ArrayList<T>();
        JsonParser parser = new JsonParser();
        // A body that is not a JSON array throws here, outside the try, so it reaches the caller.
        JsonArray jsonResult = parser.parse(returnStr).getAsJsonArray();
        // If one element fails to map, the error is passed on to the caller.
        try {
            Gson gson = new Gson();
            for (JsonElement resultBean : jsonResult) {
                T bean = gson.fromJson(resultBean, t);
                beans.add(bean);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return beans;
    }

    /**
     * 获取指定的List列表
     * @param returnStr
     * @param t
     * @param tablename
     * @return
     * @throws Exception
     */
    public static <T> List<T> parseTableJson(String returnStr, Class<T> t, String tablename) throws Exception {
        JSONObject jsonObject = new JSONObject(returnStr);
        // getString throws JSONException when the key is absent, so a missing table fails the call
        // instead of yielding an empty list.
        String result = jsonObject.getString(tablename);
        List<T> beans = new ArrayList<T>();
        // An empty value under the key yields an empty list rather than a parse error.
        if (result == null || StringUtils.isEmpty(result)) {
            return beans;
        }
        JsonParser parser = new JsonParser();
        JsonArray jsonResult = parser.parse(result).getAsJsonArray();
        try {
            Gson gson = new Gson();
            for (JsonElement resultBean : jsonResult) {
                T bean = gson.fromJson(resultBean, t);
                beans.add(bean);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return beans;
    }

    /**
     * Returns the last element of a JSON array; any parse failure, including a non-array body,
     * yields null.
     */
    public static <T> T parseBeanJson(String returnStr, Class<T> t) throws Exception {
        T beans = null;
        try {
            JsonParser parser = new JsonParser();
            JsonArray jsonResult = parser.parse(returnStr).getAsJsonArray();
            Gson gson = new Gson();
            for (JsonElement resultBean : jsonResult) {
                T bean = gson.fromJson(resultBean, t);
                beans = bean;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            beans = null;
        }
        return beans;
    }

    /**
     * 字符串转json
     *
     * @param json
     * @return
     */
    public static JSONObject fromJson(String json) {
        // Returns null when the text is not a JSON object, so callers must check for null.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 返回一个对象的json字符串
     * @param bean
     * @param t
     * @return
     */
    public static <T> String getJson(T bean, Class<T> t) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(bean, t);
    }

    /**
     * 返回一个list对象的json字符串
     * @param beans
     * @param t
     * @param <T>
     * @return
     */
    public static <T> String getListJson(List<T> beans, Class<T> t) {
        Gson gson = new GsonBuilder().create();
        // The list is serialized as a JSON array of its elements.
        String postDateStr = gson.toJson(beans);
        KLog.d("===="+postDateStr);
        return postDateStr;
    }

    /**
     * 将json字符串转换成指定类
     * @param json
     * @param t
     * @param <T>
     * @return
     */
    public static <T> T jsonToClass(String json, Class<T> t) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, t);
    }

    /**
     * Unlike jsonToClass, malformed input yields null instead of throwing.
     */
    public static <T> T  parseMoreJson(String str, Class<T> tClass)throws Exception {
        T models = null;
        try {
            Gson gson = new Gson();
            models=gson.fromJson(str,tClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }
    public static List<Map<String,Object>> listKeyMaps(String json)throws Exception {
        List<Map<String,Object>> models = new ArrayList<Map<String,Object>>();
        try {
            Gson gson = new Gson();
            // On a parse failure the empty list above is replaced by nothing and stays returned; a
            // JSON null input gives null.
            models=gson.fromJson(json,new TypeToken<List<Map<String,Object>>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return models;

    }
}
