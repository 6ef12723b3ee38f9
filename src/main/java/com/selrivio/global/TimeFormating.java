/*
 * Turns timestamp strings into display text: local dates, Chinese relative ages, minute:second
 * durations and an unpadded year-month-day form, plus an ordering check between two timestamps.
 * The display methods fall back to the current time when a string cannot be parsed.
 */
package com.selrivio.global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeFormating {
	public static String getLocalTimeShort(String _timeStr) {
		String parsePattern = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat df = new SimpleDateFormat(parsePattern);
		Date time = null;
		// 解析时间
		try {
			time = df.parse(_timeStr);
		} catch (ParseException pe) {
			time = new Date();
		}
		// 获取时区偏移
		Calendar cal = Calendar.getInstance();
		// Adds the default zone's current standard and daylight offsets to the parsed time. For
		// example, +8 hours moves 20:00 past midnight, so the next day is returned.
		int zoneMandS = cal.get(Calendar.ZONE_OFFSET)
				+ cal.get(Calendar.DST_OFFSET);
		Date timeNew = new Date();
		timeNew.setTime(time.getTime() + zoneMandS);

		Date nowDate = new Date();

		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		// 设置date
		cal1.setTime(timeNew);
		cal2.setTime(nowDate);
		String _t1 = df.format(timeNew);

		SimpleDateFormat ss = new SimpleDateFormat("yyyy-MM-dd");
		return ss.format(timeNew);
	}

	public static String getLocalTime(String _timeStr) {
		String parsePattern = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat df = new SimpleDateFormat(parsePattern);
		Date time = null;
		// 解析时间
		try {
			time = df.parse(_timeStr);
		} catch (ParseException pe) {
			time = new Date();
		}
		// 获取时区偏移
		Calendar cal = Calendar.getInstance();
		int zoneMandS = cal.get(Calendar.ZONE_OFFSET)
				+ cal.get(Calendar.DST_OFFSET);
		Date timeNew = new Date();
		timeNew.setTime(time.getTime() + zoneMandS);

		Date nowDate = new Date();

		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		// 设置date
		cal1.setTime(timeNew);
		cal2.setTime(nowDate);
		String _t1 = df.format(timeNew);

		// 计算时间差（秒）
		double _c = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / 1000;
		if (_c <= 0)
			_c = 1;
		String msg = "";
		// Under 60 s shows seconds, under 3600 minutes, under 86400 hours, under three days days,
		// and older ages show the date. For example, 5000 s gives 1 hour and 200000 s gives 2
		// days.
		if (_c < 60)
			msg = (int) _c + "秒前";
		else if (_c < 3600)
			msg = (int) _c / 60 + "分钟前";
		else if (_c < (3600 * 24))
			msg = (int) _c / 3600 + "小时前";
		else if (_c >= (3600 * 24) && _c < (3600 * 24 * 3))
			msg = (int) _c / (3600 * 24) + "天前";
		else {
			SimpleDateFormat ss = new SimpleDateFormat("yyyy-MM-dd");
			msg = ss.format(timeNew);
		}
		return msg;
	}
	

	public static String formatTime(long _ms){
	       //计算差多少分
	       long minute = _ms / (1000 * 60);
	       String str_minute = minute + "";
	       //计算剩余的毫秒
	       long second = (_ms % (1000 * 60));
	       String str_second = second + "";
	       String strTime = null;
	       // Minutes of two or more digits are kept as they are.
	       if(str_minute.length()<2){
	           str_minute = "0"+ minute;
	       }else {
	           str_minute = minute + "";
	       }
	       if(str_second.length()==4){
	           str_second = "0"+ second;
	       }else if(str_second.length()==3){
	           str_second = "00"+ second;
	       }else if(str_second.length()==2){
	           str_second = "000"+ second;
	       }else if(str_second.length()==1){
	           str_second = "0000"+ second;
	       } 
	       strTime = str_minute+":"+str_second.trim().substring(0,2);   
	       return strTime;
	}
	public static String getShortTime(String _timeStr){
		String parsePattern = "yyyy-MM-dd hh:mm:ss";
		SimpleDateFormat df = new SimpleDateFormat(parsePattern);
		Date time = null;
		//解析时间
		try {
			time = df.parse(_timeStr);
		} catch (ParseException pe) {
		time = new Date();
		};
		// The fields are unpadded and the month is zero-based, hence the +1. March gives "3", not
		// "03".
		return (time.getYear() + 1900) + "-" + (time.getMonth() + 1) + "-" + time.getDate();
	}
	public static String getCurrentTime(){
		String parsePattern = "yyyy-MM-dd hh:mm:ss";
		SimpleDateFormat df = new SimpleDateFormat(parsePattern);
		Date time = new Date();
		// Hour and minute are not padded, so 9:05 shows as "今天 9:5".
		return "今天 " + time.getHours() + ":" + time.getMinutes();
	}
	public static boolean firstTimeParamIsAfterThanSecondTimeParam(String firstStringTime,
			String secondStringTime) {
		boolean isAfter = false;
		// Only when both strings contain a dot is the part before the first dot parsed and
		// compared; otherwise the result is false. Equal times count as after.
		if (firstStringTime.contains(".")) {
			String timestampTemp1 = firstStringTime.split("\\.")[0];
			if (secondStringTime.contains(".")) {
				String timestampTemp2 = secondStringTime.split("\\.")[0];
				String parsePattern = "yyyy-MM-dd HH:mm:ss";
				SimpleDateFormat df = new SimpleDateFormat(parsePattern);
				Date time1 = null;
				Date time2 = null;
				try {
					time1 = df.parse(timestampTemp1);
					time2 = df.parse(timestampTemp2);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (time1.getTime() >= time2.getTime()) {
					isAfter = true;
				} else {
					isAfter = false;
				}
			}
		}
		return isAfter;

	}
}
