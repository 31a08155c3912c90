/*
 * String, date and location helpers. They parse and reformat timestamps with shared
 * SimpleDateFormat instances, measure the minutes between two timestamps, make a six-digit code,
 * convert rational degree-minute-second strings to decimal degrees, strip HTML, and render text to
 * a Bitmap. Reverse geocoding is the one instance feature. getAddressByLocation stores the
 * callback, looks up the current location on a new thread, and posts the address through handler,
 * which runs the callback on the thread whose Looper the instance was created on.
 */
package com.ixnonix.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnonix.app.interfaces.ResultBack;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <ul>
 * <li>字符处理工具</li>
 * </ul>
 */

public class StrUtil {
    /**
     * dfTime is the dashed layout that getHours parses and convertTime outputs; dfTimeSer is the
     * slashed layout both convert methods parse.
     */
    public static final SimpleDateFormat dfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat dfTimeSer = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public static final DecimalFormat decimalFormat = new DecimalFormat(
            "0.#");
    /**
     * Date-only pattern used by convertDate and afterToday; it is not final, so reassigning it
     * changes both.
     */
    public static SimpleDateFormat formater = new SimpleDateFormat(
            "yyyy-MM-dd");

    /**
     * 时间差，单位分钟，保留一位小数
     */
    public static double getHours(String s1, String s2) {
        // Returns minutes, not hours: the seconds between s1 and s2 are divided by 60 and rounded
        // to one decimal, e.g. 90 seconds gives 1.5 and 100 seconds gives 1.7. The result is
        // negative when s2 is earlier, and any parse failure returns 0.
        double result = 0;
        int hours; // 秒数
        try {
            Date d1 = dfTime.parse(s1);
            // Milliseconds are divided down to whole seconds and cast to int, so sub-second
            // differences are dropped.
            hours = (int) ((dfTime.parse(s2).getTime() - d1.getTime()) / 1000);//除以1000是为了转换成秒
            decimalFormat.format(hours / 3600);
            decimalFormat.format(hours % 3600 / 60);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        result = (double) hours / 60;
        // Rounding goes through format and parse; if the formatted text can't be parsed back, for
        // example with a comma decimal separator, the unrounded minutes are returned.
        try {
            return Double.parseDouble(decimalFormat.format(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 6位验证码
     *
     * @return
     */
    public static int getCode() {
        // Digits are drawn until six are kept and 0 is rejected, so every digit is 1 to 9 and the
        // result lies between 111111 and 999999, with no leading zero for parseInt to lose.
        StringBuffer stringBuffer = new StringBuffer();
        Random ran = new SecureRandom();
        while (stringBuffer.length() != 6) {
            int temp = ran.nextInt(10);
            if (temp > 0 && temp < 10) {
                stringBuffer.append(String.valueOf(temp));
            }
        }
        return Integer.parseInt(stringBuffer.toString());
    }

    public static String convertDate(String source) {
        try {
            String dateString = source;
            // Parses the slashed date-time and outputs only the date in dashed form; text that
            // doesn't parse comes back unchanged.
            Date date = dfTimeSer.parse(dateString);
            return formater.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return source;
        }
    }

    public static String convertTime(String source) {
        try {
            String dateString = source;
            // Same parse as convertDate but keeps the time of day in dashed form; failure returns
            // source unchanged.
            Date date = dfTimeSer.parse(dateString);
            return dfTime.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return source;
        }
    }

    public static boolean afterToday(String source) {
        Date dtnow = null;
        try {
            // Formatting now and parsing it back drops the time of day, so the comparison is by
            // calendar day: a source equal to today returns false, a later day true, and
            // unparsable input false.
            String now = formater.format(new Date(System.currentTimeMillis()));
            dtnow = formater.parse(now);
            Date dttoday = formater.parse(source);
            return dttoday.after(dtnow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getDevId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    //地址解析回调
    ResultBack resultBack;

    /**
     * Built with the no-Looper constructor, so it binds to the Looper of the thread that creates
     * the StrUtil instance, which must have one; message 1001 carries the address string.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1001) {
                resultBack.onResultBack(msg.obj.toString());
            }
            return false;
        }
    });

    public void getAddressByLocation(Context context, ResultBack resultBack) {
        // The callback sits in a field shared by all calls, so a second call before the first
        // lookup finishes sends both results to the newer callback. With no current location the
        // method returns and the callback is never called.
        this.resultBack = resultBack;
        if (LocationHelper.location == null)
            return;
        new Thread(){
            @Override
            public void run() {
                List<Address> list;
                String address = "";
                try {
                    // The lookup runs off the calling thread and asks for at most one result,
                    // whose first address line is kept with that province name removed.
                    Geocoder ge = new Geocoder(context, Locale.getDefault());
                    list = ge.getFromLocation(LocationHelper.location.getLatitude(), LocationHelper.location.getLongitude(), 1);

                    if (list.size() > 0) {
                        address = list.get(0).getAddressLine(0);
                        address = address.replace("黑龙江省", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any failure, including a null list, leaves address empty, and the empty string
                // is still posted to the callback.
                Message message = new Message();
                message.what = 1001;
                message.obj = address;
                handler.sendMessage(message);
            }
        }.start();
    }



    /**
     * Expects three comma-separated numerator/denominator parts for degrees, minutes and seconds,
     * e.g. "40/1,30/1,3600/100" gives 40 + 30/60 + 36/3600 = 40.51, negated for ref S or W. Null
     * or empty input or ref, or fewer than three parts, returns 0.
     */
    public static double convertRationalLatLonToFloat(String rationalString,
                                                      String ref) {
        try {
            if(rationalString==null||rationalString.length()==0) return 0d;
            if(ref==null||ref.length()==0) return 0d;
            String[] parts = rationalString.split(",");

            String[] pair;
            // A part without a slash makes pair[1] out of range, which the catch turns into 0; an
            // unreadable numerator counts as 0 and an unreadable denominator as 1.
            pair = parts[0].split("/");
            double degrees = parseDouble(pair[0].trim(), 0d)
                    / parseDouble(pair[1].trim(), 1d);

            pair = parts[1].split("/");
            double minutes = parseDouble(pair[0].trim(), 0d)
                    / parseDouble(pair[1].trim(), 1d);

            pair = parts[2].split("/");
            double seconds = parseDouble(pair[0].trim(), 0d)
                    / parseDouble(pair[1].trim(), 1d);

            double result = degrees + (minutes / 60) + (seconds / 3600);
            if (("S".equals(ref)) || ("W".equals(ref))) {
                return -result;
            }
            return result;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0d;
    }

    /**
     * Returns defaultValue for any failure, including a null string.
     */
    private static double parseDouble(String v, double defaultValue) {
        try {
            return Double.parseDouble(v);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    /**
     * Null gives an empty string. Tags are removed as any run from < to the next >, e.g. "<b>x</b>
     * y" loses its space first and then its tags, giving "xy".
     */
    public static String getHtmlContent(String htmlStr)
    {
        if (null == htmlStr) return "";
        String result = null;
        // 过滤空白及换行
        Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
        // Removes all whitespace, including spaces between words, before tags are stripped: "<p>a
        // b</p>" gives "ab". "&nbsp;" is the only entity removed.
        Matcher matcher = pattern.matcher(htmlStr);
        result = matcher.replaceAll("");
        // 过滤标签
        String regEx_html = "<[^>]*>";
        Pattern p_html = Pattern.compile(regEx_html);
        Matcher m_html = p_html.matcher(result);
        result=  m_html.replaceAll("");
        // 过滤特殊空格
        result = result.replaceAll("&nbsp;", "");

        return  result == null ? "" : result;
    }

    /**
     * Renders contents as yellow 10sp text in a TextView never attached to a window. Gravity 1 is
     * Gravity.CENTER_HORIZONTAL and 25 pixels pad the bottom. Measuring with UNSPECIFIED sizes the
     * view to its text, and layout then buildDrawingCache produce the returned Bitmap.
     */
    public static Bitmap creatCodeBitmap(String contents, Context mContext)
    {
        TextView tv = new TextView(mContext);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setText(contents);
        tv.setPadding(0, 0, 0, 25);
        tv.setTextSize(10.0f);
        tv.setGravity(1);
        tv.setDrawingCacheEnabled(true);
        tv.setTextColor(Color.YELLOW);
        tv.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
        tv.buildDrawingCache();
        return tv.getDrawingCache();
    }

}
