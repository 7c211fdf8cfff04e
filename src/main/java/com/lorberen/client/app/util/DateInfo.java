/*
 * Small date helpers built on a year-only pattern: the current time as an android Time, the year
 * of a Date as text, and an age computed from a birthday string.
 */
package com.lorberen.client.app.util;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date Time 相关方法
 */
public class DateInfo {
    /**
     * Year only, so formatting keeps just the year and parsing reads only a leading year.
     */
    private static final String DATE_FORMAT = "yyyy";

    public static Time getCurrTime(){
        Time t = new Time();    //用Time类获取系统当前时间
        t.setToNow();
        return t;
    }

    public static String getDateFormat(Date d) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        return simpleDateFormat.format(d);
    }

    //根据出生年月日计算年龄
    public static int useBirthdayGetAge(String birthDay) throws ParseException {
        Calendar nowDate = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        String strNowDate = simpleDateFormat.format(nowDate.getTime());
        Date ndate = null;
        // Round-tripping through the year pattern sets ndate to January 1 of the current year.
        ndate = simpleDateFormat.parse(strNowDate);
        simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);

        // Parsing reads the leading year and ignores the rest, so bdate is January 1 of the birth
        // year; a string not starting with a year throws ParseException.
        Date bdate = simpleDateFormat.parse(birthDay);
        // Date.getYear counts from 1900 and getMonth from 0, so month 1 below is February. As both
        // dates are January 1, months and days always match and every branch returns this
        // difference, e.g. 30 for a birth year 30 years before the current one.
        int age = ndate.getYear()-bdate.getYear();
        if(ndate.getMonth() == bdate.getMonth() && ndate.getDate() == bdate.getDate() &&
                !(bdate.getYear()%4 == 0 || ndate.getYear()==0 ||
                        bdate.getMonth()==1 || ndate.getMonth()==1)){
            return age;
        }else{
            if (ndate.getMonth()<bdate.getMonth()) {

                return (age-1);
            }else{
                if(bdate.getMonth()==1 && bdate.getDate()==29 && ndate.getMonth() == 1)
                {
                    if(ndate.getYear()%4==0){
                        if (ndate.getDate()<bdate.getDate()) {
                            return (age-1);
                        }else{
                            return age;
                        }
                    }else{
                        if (ndate.getDate()<(bdate.getDate()-1)) {
                            return (age-1);
                        }else{
                            return age;
                        }
                    }
                }else if(ndate.getMonth()==1 && ndate.getDate()==29 && bdate.getMonth() == 1){
                    if(bdate.getYear()%4==0){
                        if (ndate.getDate()<bdate.getDate()) {
                            return (age-1);
                        }else{
                            return age;
                        }
                    }else{
                        if (ndate.getDate()+1<bdate.getDate()) {
                            return (age-1);
                        }else{
                            return age;
                        }
                    }
                }else{
                    if (ndate.getMonth()>bdate.getMonth()) {

                        return age;
                    }else{
                        if (ndate.getDate()<bdate.getDate()) {

                            return age-1;
                        }else if (ndate.getDate()==bdate.getDate()) {

                            return age;
                        }else{

                            return age;
                        }
                    }
                }
            }
        }
    }

}
