/*
 * Serializes an object to a JSON string with Gson, using the given class as the declared type;
 * both methods do exactly the same thing.
 */
package cloud.dravenix.dravenix.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * <p/>
 * 解析或生成json数据
 */
public class ParseStrToJson<T> {

    public static <T> String  getJson( T bean, Class<T> t) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(bean, t);
    }

    public static <T> String jsonToClass(T bean, Class<T> t) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(bean, t);
    }


}
