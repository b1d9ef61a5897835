/*
 * Builds display and share strings from cached login data, formats cent amounts and rebates,
 * converts text to and from hex, joins query-string fragments and styles EditText hints.
 * getNickName and getQrcodeStr read shared values that CacheUtil holds under "loginStatus",
 * "nickName", "userName", "userId" and "channelId". getQrcodeStr chains getNickName and
 * toURLEncoded into one share link. Most null and blank checks go through isEmpty, which also
 * treats the text "null" as empty.
 */
package cloud.dravenix.dravenix.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Map;

public class StringUtils {
    public static final String UTF_8 = "utf-8";

    /****
     * 判断首页用户登录的方式，用来区分sharedPresnce存那个值
     * @return
     */
    public static String wayStr(String account) {
        String wayInput = "";
        if (account == null || isEmpty(account)) {
            wayInput = "";
        } else {
            // Email is tested before "+", so an address containing "+" is stored as "email:..."
            // rather than "phone:...". Null or blank input gives "", and other input is returned
            // unchanged.
            if (FormatFactory.isEmail(account)) {
                wayInput = "email:" + account;//邮箱登录
            } else if (account.contains("+")) {//判断是否为手机号
                wayInput = "phone:" + UserUtils.reZeroStr(account);
            } else {
                wayInput = account;
            }
        }
        return wayInput;
    }



    /**
     * 判断nickName是否为空
     * nickName不为空，最先显示
     * 如果为空，如果是手机登录，显示中间四位为****
     * 如果是邮箱登录，直接显示邮箱
     *
     *
     */
    public static String getNickName() {
        String nickName = "";
        String loginStatus = CacheUtil.getStringData("loginStatus", "");
        String nckName = CacheUtil.getStringData("nickName", "");
        String validStyleInput = CacheUtil.getStringData("userName", "");
        KLog.e(nckName + "昵称***" + validStyleInput);
        // A visitor shows the cached userId. A logged-in third-party account falls back to userId
        // when it has no nickname, and other accounts fall back to the masked userName. Any other
        // loginStatus, including an empty one, returns "".
        if (loginStatus.equals("visitor")) {
            nickName = CacheUtil.getStringData("userId", "");
        } else if (loginStatus.equals("login")) {
            KLog.e("是否是第三方登录" + UserUtils.isOtherLogin(validStyleInput));
            if (UserUtils.isOtherLogin(validStyleInput)) {
                if (!isEmpty(nckName)) {
                    nickName = nckName;
                } else {
                    nickName = CacheUtil.getStringData("userId", "");
                }
            } else if (!isEmpty(nckName)) {
                nickName = nckName;
            } else {
                nickName = UserUtils.maskPhone(validStyleInput);
            }
        }
        return nickName;
    }

    /***
     * 传两个参数
     * @param soure
     * @param goods
     * @return
     */
    public static String getQrcodeStr(int soure, String goods) {
        String userId = CacheUtil.getStringData("userId", "");
        String chanelId = CacheUtil.getStringData("channelId", "");
        // Each parameter is encoded on its own, so a missing value yields an empty field such as
        // "id=&nm=...". For example, soure 3 becomes "sr=3".
        String qrcode = Constants.SHAREURL + "id=" + toURLEncoded(userId) + "&nm=" +
                toURLEncoded(getNickName()) + "&ch=" + toURLEncoded(chanelId)+
                "&sr=" + toURLEncoded(soure + "") + "&gd=" + toURLEncoded(goods);

        KLog.e(getNickName() + "传递的路径***" + qrcode);
        return qrcode;
    }




    public static String toURLEncoded(String paramString) {
        // Null or empty input returns "" without encoding, and a failed encode also returns "".
        if (paramString == null || paramString.equals("")) {
            KLog.e("toURLEncoded error:" + paramString);
            return "";
        }

        try {
            String str = new String(paramString.getBytes(), "UTF-8");
            // URLEncoder uses form encoding, so "a b" becomes "a+b" and "&" becomes "%26".
            str = URLEncoder.encode(str, "UTF-8");
            return str;
        } catch (Exception localException) {
            KLog.e("toURLEncoded error:" + paramString, localException);
        }

        return "";
    }




    public static String filterStr(String origin){
        // String.replace removes every occurrence of each prefix, not just a leading one, so this
        // undoes the tagging done in wayStr.
        origin=origin.replace("phone:","");
        origin=origin.replace("device:","");
        origin=origin.replace("email:","");
        return origin;
    }


    /***
     * 计算返点比例
     * @param rebate
     * @param mode
     * @return
     */

    public static String getTypePrice(int rebate, int mode) {
        String ponit;
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        if (mode == 0) {//整型
            // Mode 0 divides as int before formatting and drops the fraction: rebate 250 gives 2
            // and then "2.0". Mode 1 gives "2.5", mode 2 gives "2.50", and any other mode gives
            // "".
            ponit = decimalFormat.format(rebate / 100);
        } else if (mode == 1) {
            ponit = decimalFormat.format(rebate / 100f);
        } else if (mode == 2) {
            DecimalFormat decimalFormat1 = new DecimalFormat("0.00");
            ponit = decimalFormat1.format(rebate / 100d);
        } else {
            ponit = "";
        }
        return ponit;
    }


    /****
     * 返点计算方法
     * @param rebate
     * @param mode
     * @return
     */
    public static String getChangeDay(float rebate, int mode) {
        String ponit;
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        if (mode == 0) {//整型
            // The (int) cast truncates, so 2.7 in mode 0 gives "2.0", while mode 1 gives "2.7" and
            // mode 2 gives "2.70".
            ponit = decimalFormat.format((int) rebate);
        } else if (mode == 1) {
            ponit = decimalFormat.format(rebate);
        } else if (mode == 2) {
            DecimalFormat decimalFormat1 = new DecimalFormat("0.00");
            ponit = decimalFormat1.format(rebate);
        } else {
            ponit = "";
        }
        return ponit;
    }


    //    保留两位小数
    public static String getDoublePirce(int cents) {

        DecimalFormat df = new DecimalFormat("0.00"); //格式化小数

        // Dividing by 100d keeps the fraction, so 1234 cents gives "12.34".
        return df.format(cents / 100d);//返回String类型
    }


    //    取整数部分
    public static String getPointInt(int cents) {

        DecimalFormat df = new DecimalFormat("0"); //格式化整数

        // Integer division truncates toward zero, so 1299 gives "12" and -150 gives "-1".
        return df.format(cents / 100);//返回String类型
    }


    public static boolean judgeListStr(String listStr) {
        boolean isBolean;
        // Only the exact text "[]" counts as an empty list, so "[ ]" returns true.
        if (isEmpty(listStr) || listStr.equals("[]")) {
            isBolean = false;
        } else {
            isBolean = true;
        }
        return isBolean;
    }


    public static boolean isEmptyStr(String value) {
        return value == null || isEmpty(value);
    }

    public static boolean isEmpty(String value) {
        // The trim lets whitespace-only text count as empty, and " NULL " is empty too because the
        // comparison ignores case.
        return value == null || "".equalsIgnoreCase(value.trim()) || "null".equalsIgnoreCase(value.trim());
    }

    public static boolean isEquals(String... values) {
        String temp = null;
        for (String value : values) {
            // Any empty value, including a null element, fails at once. With no arguments the loop
            // is skipped and the result is true.
            if (isEmpty(value)) {
                return false;
            }
            if (temp == null) {
                temp = value;
            } else if (!value.equalsIgnoreCase(temp)) {
                return false;
            }
        }
        return true;
    }

    public static String toHexString(String s) {
        String str = "";
        // Two digits per UTF-8 byte, the pairs that toStringHex reads back.
        byte[] bs = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bs.length; i++) {
            // Masking with 0xff turns negative bytes into 0..255 so that %02x always prints two
            // digits. For example, "A" is byte 0x41 and becomes "41".
            int ch = bs[i] & 0xff;
            String hexByte = String.format("%02x", ch);
            str = str + hexByte;
        }
        return str;
    }

    public static String toStringHex(String s) {
        // Length 5 gives 2 bytes, so only the first four characters are read.
        byte[] baKeyword = new byte[s.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                // Characters are read in pairs, so an odd last character is ignored. A pair that
                // fails to parse returns the input unchanged, as a failed decode does.
                baKeyword[i] = (byte) (0xff & Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
                return s;
            }
        }
        try {
            // On success s is replaced by the decoded text, and if decoding fails the original hex
            // is returned.
            s = new String(baKeyword, "utf-8");//使用指定的字符集解码
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }


    public static String hexstr2String(String value) throws UnsupportedEncodingException {

        byte[] bs = hexstr2bytes(value);

        // For example, "0x41 0x42" becomes bytes 0x41 and 0x42, which decode to "AB".
        return new String(bs, "UTF-8");

    }


    public static byte[] hexstr2bytes(String value) {

        // Tokens are split on single spaces, so a double space yields an empty token, and
        // substring(2) then throws StringIndexOutOfBoundsException.
        String[] paramList = value.split(" ");

        byte[] bytes = new byte[paramList.length];

        for (int i = 0; i < paramList.length; i++) {

            // substring(2) drops the two-character prefix such as "0x", and only the first byte of
            // each token is kept.
            bytes[i] = hexStringToByte(paramList[i].substring(2))[0];

        }

        return bytes;

    }


    public static byte[] hexStringToByte(String hex) {

        // A lone digit, as in "0xA", is the low half of its byte.
        if (hex.length() % 2 == 1) {
            hex = "0" + hex;
        }
        int len = (hex.length() / 2);

        byte[] result = new byte[len];

        char[] achar = hex.toCharArray();

        for (int i = 0; i < len; i++) {
            // parseInt reads "ff" as 255, and the cast stores it as byte -1. A non-hex pair throws
            // NumberFormatException.
            result[i] = (byte) Integer.parseInt(new String(achar, i * 2, 2), 16);
        }

        return result;

    }

    public static String headerHttp(String prefix, String key, Map<String, Object> map) {
        // The key is appended directly after the prefix. Each map entry whose value, as text,
        // equals the key is left out. For example, prefix "a?", key "x" and map {p=1, q=x} give
        // "a?x&p=1".
        String header = prefix + key;
        if (map != null) {
            for (String k : map.keySet()) {
                if (!(map.get(k) + "").equals(key)) {
                    // A null value is written as "null". Entries appear in the map's iteration
                    // order.
                    header = header + "&" + k + "=" + map.get(k);
                }

            }
        }
        KLog.i("拼接请求路径---" + header);

        return header;
    }


    public static String headerHttp(String prefix,  Map<String, Object> map) {
        String header = "" + prefix ;
        if (map != null) {
            for (String k : map.keySet()) {

                    // Every entry is added with a leading "&", so prefix "a?" and map {p=1} give
                    // "a?&p=1".
                    header = header + "&" + k + "=" + map.get(k);


            }
        }
        KLog.i("拼接请求路径---" + header);

        return header;
    }
    public static String formatAarryJson(String str,String handinput){
        String jsonfa="";
        if(handinput.equals("list")){
            // Removes every occurrence of the wrapper key and then drops the last character. For
            // example, {"chanpinshiti":[1,2]} becomes [1,2]. If nothing is left after the removal,
            // substring throws.
            String origin = str.replace("{\"chanpinshiti\":", "");
            jsonfa =   origin.substring(0,origin.length()-1);
        }else if (handinput.equals("list")){
            String origin = str.replace("{\"chanpinshiti\":", "");
            jsonfa =   origin.substring(0,origin.length()-1);
        }

        // Any handinput other than "list" returns "".
        return jsonfa;
    }

    public static String specialStr(String origin){
        if(origin.contains("★")){
            // replaceAll takes a regex, but ★ is not a regex metacharacter, so each star becomes a
            // double quote.
            origin=origin.replaceAll("★","\"");
        }
        return origin;
    }


    public static String getSubStr(String str){
        String newStr="";
        int mark=str.indexOf(":");
        KLog.w("标识的位置"+mark);
        // Returns the text before the first colon, so "phone:123" gives "phone". With no colon, or
        // a colon at index 0, the whole string is returned.
        if(mark==0||mark==-1){
            newStr=str;
        }else{
            newStr=str.substring(0,mark);
        }
        return newStr;
    }




    //    判断是否能加入购车
    public static boolean canNotAdd(String str){
        boolean isBolean=true;
        if(isEmpty(str)||str==null){
            KLog.i("颜色值没有数据哦，可直接加入购车");
           isBolean=false;
        }else{
            int markIndex=str.trim().indexOf(",");
            KLog.i(str.trim().length()+"判断是否正确***"+markIndex);
            // With no comma, markIndex is -1, so any non-empty text is true ("red"). The result is
            // false only when the first comma is the last character ("red," has length 4 and index
            // 3). "red,blue" is true.
            if(str.trim().length()>(markIndex+1)){
                isBolean=true;
            }else{
                isBolean=false;
            }
        }
        return isBolean;
    }

    public static void setHintTextSize(EditText editText, String hintText, int size) {
        SpannableString ss = new SpannableString(hintText);
        // Passing true makes size a dip value, and the span covers the whole hint.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(ss));
    }

    public static CharSequence strToCs(String strhtml) {
       // Returns the same String object, since String already implements CharSequence.
       return strhtml;
    }
}
