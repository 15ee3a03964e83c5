/* Stand-in for the razerdp FriendCircle base library's TimeUtil, which no registry serves:
   turns a server time into friendly text. */
package razerdp.github.com.baselibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtil {

    /** "yyyy-MM-dd HH:mm:ss" (or epoch seconds/millis) to "刚刚", "x分钟前", "x小时前" (within a day),
        "MM-dd HH:mm" (this year) or "yyyy-MM-dd"; text it cannot read comes back as it is. */
    public static String getTimeStringFromBmob(String time) {
        if (time == null || time.trim().isEmpty()) return "";
        String t = time.trim();
        long when;
        try {
            if (t.matches("\\d+")) {
                when = Long.parseLong(t);
                if (when < 100000000000L) when *= 1000;
            } else {
                when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(t).getTime();
            }
        } catch (ParseException e) {
            return time;
        }
        long diff = System.currentTimeMillis() - when;
        if (diff < 60000L) return "刚刚";
        if (diff < 3600000L) return diff / 60000L + "分钟前";
        if (diff < 86400000L) return diff / 3600000L + "小时前";
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(when);
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return new SimpleDateFormat(thisYear ? "MM-dd HH:mm" : "yyyy-MM-dd", Locale.CHINA).format(then.getTime());
    }
}
