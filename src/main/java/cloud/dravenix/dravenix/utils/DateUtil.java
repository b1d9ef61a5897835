/*
 * Converts between date and time representations: strings such as "yyyy-MM-dd" and "yyyy-MM-dd
 * HH:mm", compact integers such as 20240105 or 1314, Date objects and epoch seconds. It also does
 * day arithmetic for membership-expiry checks. The string helpers feed one another: diffDaysNum
 * parses both strings through sToDate and passes the Dates to differentDays, and isLastDay,
 * isonlyLastDay and isOverMemberDay all test that day count. Every formatter is created per call,
 * and no state is shared between methods apart from the cached language setting read by
 * getDateChinaStr1.
 */
package cloud.dravenix.dravenix.utils;

import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import com.socks.library.KLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    // 字符串转换为日期
    public static Date strToDate(String str) throws ParseException {
        // The string is parsed twice: once inside the try, where a ParseException is only printed,
        // and again at the return, where the same exception propagates to the caller.
        SimpleDateFormat sdf = null;
        try {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            System.out.println(sdf.parse(str));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        return sdf.parse(str);
    }


    //string转date类型
    public static Date sToDate(String str) {
        // On a ParseException the stack trace is printed and null is returned, so callers such as
        // differentDays receive a null Date.
        Date d = null;
        SimpleDateFormat sf = null;
        try {
            sf = new SimpleDateFormat("yyyy-MM-dd");
            d = sf.parse(str);
            System.out.println(sf.parse(str));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return d;
    }

    /**
     * Inserts dashes at offsets 4 and 7, so 20240105 becomes "2024-01-05"; zero yields an empty
     * string, and a value with other than eight digits gets dashes in the wrong places.
     */
    public static String getDateStr(int date) {
        String dateStr = "";
        if (date!= 0) {
            StringBuilder sDateStr= new StringBuilder("" + date);
            sDateStr=sDateStr.insert(4, "-");
            sDateStr=sDateStr.insert(7, "-");
            dateStr = sDateStr.toString();
        }
        return dateStr;
    }

    public static String getDatechuoStr(int seconds) {
        Calendar calendar = Calendar.getInstance();
        // Multiplying by 1000L makes the product a long, so large second counts do not overflow
        // int before being turned into milliseconds.
        calendar.setTimeInMillis(seconds * 1000L);
        System.out.println(""+calendar.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = sdf.format(calendar.getTime());
        System.out.println(dateStr);
        return dateStr;
    }

    /**
     * Splits an HHMMSS integer and zero-pads the hour and minute, e.g. 93015 gives hour 9 and
     * minute 30, returning "09:30"; the seconds are not included in the result.
     */
    public static String getTimeStr(int time) {
        String timeStr="";

        int hour=time/10000;//小时
        KLog.e("小时"+hour);
        int minute=(time-hour*10000)/100;
        int second=time%100;

        timeStr=hour>=10?(""+hour):("0"+hour);
        timeStr+=":"+(minute>=10?(""+minute):("0"+minute));
        return timeStr;
    }

    //int转hour(1314 -> 13:14)
    public static String getHour(int time) {
        String hourStr = "";
        if (time!= 0) {
            // %04d pads first so short values still split correctly, e.g. 905 becomes "0905" and
            // then "09:05"; zero returns an empty string.
            StringBuilder sDateStr= new StringBuilder(String.format("%04d", time));
            sDateStr=sDateStr.insert(2, ":");
            hourStr = sDateStr.toString().substring(0,5);
        }
        return hourStr;
    }
    //string转int类型
    public static int strToInt(String str) {

        // Removes every dash before parsing, so "2024-01-05" becomes 20240105, the reverse of
        // getDateStr; an empty string returns 0, and other non-digits throw NumberFormatException.
        if (!StringUtils.isEmpty(str)) {
            String digits = str.replaceAll("-", "").trim();
            return Integer.parseInt(digits);
        }
        return 0;
    }
    /**
     * 将yyyy-MM-dd格式的日期转换为yyyy年MM月dd日格式
     */
    public static String getDateChinaStr1(String str) {
        Calendar calendar2 = Calendar.getInstance();
        Date time2 = DateUtil.sToDate(str);
        KLog.e("日期：" + time2);
        calendar2.setTime(time2);
        int dateYear = calendar2.get(Calendar.YEAR);
        int dateMonth = (calendar2.get(Calendar.MONTH) + 1);
        int dateDay = calendar2.get(Calendar.DATE);
        String dateNumStr = "";
        // A cached languageApp value of 1 selects "2024/1/5"; any other value gives year, month
        // and day with Chinese suffixes. Month and day are not zero-padded.
        if(CacheUtil.getIntData("languageApp",0)==1){
            dateNumStr = dateYear + "/" + dateMonth + "/" + dateDay;
        }else{
            dateNumStr = dateYear + "年" + dateMonth + "月" + dateDay + "日";
        }
        return dateNumStr;
    }



    //date转string
    public static String getTimeStr(Date date) {
        KLog.d("getTime()","choice date millis: " + date.getTime());
        SimpleDateFormat sf = null;
        sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(date);
    }

    //获取当前手机时间 yyyy-MM-dd
    public static String getPhoneDateStr() {

        Date d = null;
        SimpleDateFormat sf = null;
        sf = new SimpleDateFormat("yyyy-MM-dd");
        String str="";

        d = new Date();
        str = sf.format(d);
        return str;
    }


    //string转int
    public static int getIntDate(String str) {
        String digits = "";
        // Unlike strToInt, there is no empty check here, so an empty or null string throws.
        digits = str.replace("-", "").trim();
        return Integer.parseInt(digits);
    }
    //获取当前手机时间 hour
    public static String getPhoneTimeStr() {
        String timeStr="";
        Calendar cal = Calendar.getInstance();

        cal.get(Calendar.YEAR);
        cal.get(Calendar.MONTH);
        cal.get(Calendar.DAY_OF_MONTH);
        // Only the 24-hour hour of day is returned, unpadded, e.g. "9".
        int hour=cal.get(Calendar.HOUR_OF_DAY);//小时
        cal.get(Calendar.MINUTE);
        cal.get(Calendar.SECOND);
        timeStr = hour+"";
        return timeStr;
    }

    //获取年月日
    public static String getSdayStr(String time) {
        String timerStr="";
        String sDay="";
        // Drops the last eight characters, e.g. "2024-01-05 12:30:45" becomes "2024-01-05 ",
        // trimmed to "2024-01-05"; strings of ten characters or fewer give an empty string.
        if(time.length()>10) {
            sDay = time.substring(0, time.length() - 8);
        }
        timerStr=sDay.trim();
        return timerStr;
    }

    //获取月
    public static String getMonthStr(String time) {
        String timerStr = "";
        String sMonth = "";
        if (time.length() > 0) {
            // Cuts at the last dash, so "2024-01-05" gives "2024-01"; a non-empty string with no
            // dash throws, because lastIndexOf returns -1.
            sMonth = time.substring(0,time.lastIndexOf("-"));
        }
        timerStr = sMonth.trim();
        return timerStr;
    }

    /**
     * 计算两日期之间相差的天数
     *
     * @param smdate　较小的时间
     * @param bdate　较大的时间
     * @return 相差天数
     */
    public static int differentDays(Date smdate, Date bdate)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(bdate);
        // Only calendar days count, so the time of day is ignored.
        int day1 = cal.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);

        int year1 = cal.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        if (year1 != year2)   //不同年
        {
            int timeDistance = 0 ;
            // Adds the length of each whole year from the earlier year up to the later one, then
            // adjusts by the day-of-year difference. For 2023-12-30 (day 364) to 2024-01-02 (day
            // 2): 365 + (2 - 364) = 3.
            for (int i = year1 ; i < year2 ; i ++)
            {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0)    //闰年
                {
                    timeDistance += 366;
                }
                else    //不是闰年
                {
                    timeDistance += 365;
                }
            }
            // When bdate is earlier, the result is negative; isOverMemberDay relies on this.
            return timeDistance + (day2 - day1) ;
        }
        else    //同一年
        {
            return day2 - day1;
        }
    }
    /**
     * 计算两日期之间相差的天数
     **/
    public static int diffDaysNum(String smdate, String bdate) {
        return differentDays(sToDate(smdate), sToDate(bdate));
    }

    //字符串加减日期
    public static String getPlusDate(String str, int num) {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(sToDate(str));
        // A negative num moves backwards, and Calendar rolls over month and year boundaries, e.g.
        // "2024-03-01" with -1 gives "2024-02-29".
        calendar.add(Calendar.DAY_OF_MONTH, num);//加减日期数num
        Date date=calendar.getTime();
        String dateString = formatter.format(date);
        return dateString;
    }

    /**
     * 会员到期判断
     **/
    public static boolean isLastDay(String smdate, String bdate) {
        boolean isLastDay = false;
        if (!StringUtils.isEmpty(smdate) && !StringUtils.isEmpty(bdate)) {

            // True only when both dates fall on the same calendar day.
            int result = diffDaysNum(smdate,bdate);
            if(result==0){
                isLastDay=true;
            }
        }
        return isLastDay;
    }
    /**
     * Like isLastDay, but it also accepts bdate being exactly one day after smdate.
     */
    public static boolean isonlyLastDay(String smdate, String bdate) {
        boolean isLastDay = false;
        if (!StringUtils.isEmpty(smdate) && !StringUtils.isEmpty(bdate)) {

            int result = diffDaysNum(smdate,bdate);
            if(result==1||result==0){
                isLastDay=true;
            }
        }
        return isLastDay;
    }

    /**
     * 会员到期判断
     **/
    public static boolean isOverMemberDay(String smdate, String bdate) {
        boolean isOverDay = false;

            // True when bdate is earlier than smdate; unlike the two checks above, empty strings
            // are not screened out first.
            int result = diffDaysNum(smdate,bdate);
            if(result<0){
                isOverDay=true;
            }

        return isOverDay;
    }

    //在yyyy-MM-dd HH:mm格式的时间上加减小时数，返回时分部分
    public static String getDate(String str,int num) {
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        try {
            // On a parse failure, the calendar keeps the current time, so the current time is
            // formatted instead.
            calendar.setTime(sdf.parse(str));
            calendar.add(Calendar.HOUR_OF_DAY, num);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //返回字符串格式的日期
        KLog.e(sdf.format(calendar.getTime()).substring(10)+"时间的前几个小时"+sdf.format(calendar.getTime()));
        // substring(10) keeps the text after the date, including the separating space: "2024-01-05
        // 12:30" plus 2 gives " 14:30".
        return sdf.format(calendar.getTime()).substring(10);
    }

    public static String getBeforeByHourTime(int hour){
        Calendar calendar = Calendar.getInstance();

        // Calendar is lenient, so a negative hour rolls back into the previous day instead of
        // failing.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY)- hour);

        Date date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH");
        KLog.e("返回的时间点" + format.format(date));
        // Returns only the hour with a leading space, e.g. " 08".
        return format.format(date).substring(10);
    }

}
