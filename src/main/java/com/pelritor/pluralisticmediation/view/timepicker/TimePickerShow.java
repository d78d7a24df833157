package com.pelritor.pluralisticmediation.view.timepicker;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择：先选日期，需要时再选时间，结果按格式写进 TextView。
 * 打开时以 TextView 里已有的时间为初值，没有则为当前时间
 */
public class TimePickerShow {

    private Context context;

    public TimePickerShow(Context context) {
        this.context = context;
    }

    /**
     * 调解记录时间，格式 yyyy-MM-dd HH:mm
     */
    public void timePickerAlertDialog(TextView textView) {
        show(textView, "yyyy-MM-dd HH:mm", true, false);
    }

    /**
     * 聊天记录查询的起止时间，格式 yyyy-MM-dd HH:mm
     */
    public void timePickerAlertDialog1(TextView textView) {
        show(textView, "yyyy-MM-dd HH:mm", true, false);
    }

    /**
     * 出生日期，格式 yyyy-MM-dd，不能晚于今天
     */
    public void timePickerAlertDialog3(TextView textView) {
        show(textView, "yyyy-MM-dd", false, true);
    }

    private void show(final TextView textView, final String pattern, final boolean withTime, boolean beforeToday) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern);
        final Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(textView.getText().toString()));
        } catch (ParseException e) {
            // 没有可用的初值，用当前时间
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                if (!withTime) {
                    textView.setText(format.format(calendar.getTime()));
                    return;
                }
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        textView.setText(format.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (beforeToday) {
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        datePickerDialog.setTitle("请选择日期");
        datePickerDialog.show();
    }
}
