package com.ixnonix.app.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import com.ixnonix.app.interfaces.ResultBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期工具: date pickers writing "yyyy-MM-dd", the survey cycles and display times.
 */
public class DateTimeTool {
    private static final SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
    private Activity activity;
    /**
     * 限制只能选择今天及以前的日期
     */
    private boolean limit = true;

    public DateTimeTool(Activity activity) {
        this.activity = activity;
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }

    public void showDatePickerDialog(EditText editText) {
        showDatePickerDialog(editText, null);
    }

    /**
     * resultBack gets "true" once a date is set.
     */
    public void showDatePickerDialog(final EditText editText, final ResultBack resultBack) {
        showTimePickerView(editText.getText().toString(), new ResultBack() {
            @Override
            public void onResultBack(Object result) {
                editText.setText(result.toString());
                if (resultBack != null) resultBack.onResultBack("true");
            }
        });
    }

    /**
     * Opens at date ("yyyy-MM-dd", today when empty) and hands the chosen date to resultBack.
     */
    public void showTimePickerView(String date, final ResultBack resultBack) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dfDate.parse(date));
        } catch (Exception e) {
            // 默认今天
        }
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                c.set(year, month, dayOfMonth);
                resultBack.onResultBack(dfDate.format(c.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (limit) dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * 测报周期: the current ten-day period (上旬 1-10, 中旬 11-20, 下旬 21-month end) as [start, end].
     */
    public static List<String> getCycleTimes() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int start = day <= 10 ? 1 : (day <= 20 ? 11 : 21);
        int end = day <= 10 ? 10 : (day <= 20 ? 20 : c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cycle(c, start, end);
    }

    /**
     * 检疫周期: the current month as [start, end].
     */
    public static List<String> getJianYiCycleTimes() {
        Calendar c = Calendar.getInstance();
        return cycle(c, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private static List<String> cycle(Calendar c, int start, int end) {
        List<String> list = new ArrayList<>();
        c.set(Calendar.DAY_OF_MONTH, start);
        list.add(dfDate.format(c.getTime()));
        c.set(Calendar.DAY_OF_MONTH, end);
        list.add(dfDate.format(c.getTime()));
        return list;
    }

    /**
     * "yyyy/MM/dd HH:mm:ss" to "yyyy-MM-dd HH:mm:ss"
     */
    public static String convertTime(String source) {
        return StrUtil.convertTime(source);
    }

    public static boolean afterToday(String date) {
        return StrUtil.afterToday(date);
    }

    /**
     * True when date ("yyyy-MM-dd") is a day before today; false for today or a parse failure.
     */
    public static boolean beforeToday(String date) {
        try {
            return dfDate.parse(date).before(dfDate.parse(dfDate.format(new Date())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 聊天时间: today "HH:mm"; otherwise type 1 (group list) "MM-dd", type 2 (chat) "yyyy-MM-dd HH:mm".
     */
    public static String getChartTime(long time, int type) {
        Date date = new Date(time);
        if (dfDate.format(date).equals(dfDate.format(new Date()))) {
            return new SimpleDateFormat("HH:mm").format(date);
        }
        return new SimpleDateFormat(type == 1 ? "MM-dd" : "yyyy-MM-dd HH:mm").format(date);
    }

    /**
     * 发布时间 ("yyyy-MM-dd HH:mm:ss"): 刚刚, N分钟前, N小时前 within today, else "yyyy-MM-dd HH:mm".
     */
    public static String getCommunicateTime(String time) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
            long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
            boolean today = dfDate.format(date).equals(dfDate.format(new Date()));
            if (minutes >= 0 && minutes < 1) return "刚刚";
            if (minutes >= 0 && minutes < 60) return minutes + "分钟前";
            if (minutes >= 0 && today) return minutes / 60 + "小时前";
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
        } catch (Exception e) {
            return time;
        }
    }
}
