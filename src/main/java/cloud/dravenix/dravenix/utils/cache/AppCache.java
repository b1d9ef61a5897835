/*
 * Keeps the signed-in user's session in the shared preference store through CacheUtil.
 * setupdateData writes the credentials from a login map, and setUserJson stores the reply's info
 * block as JSON under "userinfos". updateUser later reads that JSON back to fill "memberid", so it
 * only has an effect after setUserJson has run. setCancleData blanks the session keys.
 */
package cloud.dravenix.dravenix.utils.cache;

import cloud.dravenix.dravenix.jsonbean.ReplyJson;
import cloud.dravenix.dravenix.jsonbean.UserInfo;
import cloud.dravenix.dravenix.utils.ParseJsonUtil;
import cloud.dravenix.dravenix.utils.StringUtils;

import java.util.Map;

/**
 * <p>描述：App缓存工具类</p>
 */
public class AppCache {
    /**
     * Overwrites each session key with an empty string rather than removing it, so a later
     * getStringData returns "" and not the caller's default.
     */
    public static void setCancleData() {
        CacheUtil.cacheStringData("userId", "");
        CacheUtil.cacheStringData("userName", "");
        CacheUtil.cacheStringData("passWord", "");
        CacheUtil.cacheStringData("memberid", "");
        CacheUtil.cacheStringData("oldmemberid", "");
        CacheUtil.cacheStringData("orderid", "");
        CacheUtil.cacheStringData("userinfos", "");
        CacheUtil.cacheStringData("loginStatus", "");
        CacheUtil.cacheBooleanData("isVisitor", false);
    }

    /**
     * @param userIntent
     * @desc 保存用户信息
     */
    public static void setupdateData(Map<String, String> userIntent) {
        // Each cache key takes the value of a lowercase map key; a key missing from the map passes
        // null to putString.
        CacheUtil.cacheStringData("userId", userIntent.get("userid"));
        CacheUtil.cacheStringData("userName", userIntent.get("username"));
        CacheUtil.cacheStringData("passWord", userIntent.get("password"));
        CacheUtil.cacheStringData("userEmail", userIntent.get("useremail"));
    }

    public static void setUserJson(ReplyJson bean) {
        // Serializes only getOut().getInfo() as an InfoBean, not the whole reply, and stores that
        // JSON as the text updateUser parses into UserInfo.
        CacheUtil.cacheStringData("userinfos", ParseJsonUtil.getJson(bean.getOut().getInfo(), ReplyJson.OutBean.InfoBean.class));
    }

    public static void updateUser() {
        String userjson = CacheUtil.getStringData("userinfos", "");
        UserInfo bean = ParseJsonUtil.jsonToClass(userjson, UserInfo.class);
        // The member id is copied only when the stored JSON is non-empty, so an empty "userinfos"
        // leaves "memberid" as it was.
        if (!StringUtils.isEmpty(userjson)) {
            CacheUtil.cacheStringData("memberid", bean.getMemberid());
        }
    }

}
