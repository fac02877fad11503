/*
 * Captures the current time once, when a Clock is constructed, and answers date and time fields
 * from that fixed snapshot rather than from live time. getInstance builds a new Clock on every
 * call and stores it in the static field, so callers must call it again to see time advance.
 * printAllFields reads a Calendar of its own and leaves the snapshot untouched.
 */
package com.ui.util;

import java.util.Calendar;
import java.util.Date;

public class Clock {
	
	private Date date = new Date();
	private Calendar calendar = Calendar.getInstance();
	static Clock instance;
	
	
	private Clock() {
		calendar.setTime(date);
	}
	
	public static Clock getInstance(){
		// Each call takes a new snapshot; an instance a caller kept earlier still reports the
		// moment it was made.
		instance = new Clock();
		return instance;
	}
	/**
	 * Return the day of the current month
	 * 
	 * @return dayOfMonth
	 */
	public int  getDayOfMonth(){
		return calendar.get(Calendar.DATE);
	}
	public int getDate(){
		// Reads the same field as getDayOfMonth, so both give 1 to 31.
		return calendar.get(Calendar.DATE);
	}
	/**
	 * Return the day of the current week
	 * 
	 * @return dayOfWeek
	 */
	public int getDayOfWeek(){
		// Calendar numbers days from SUNDAY = 1 to SATURDAY = 7.
		return calendar.get(Calendar.DAY_OF_WEEK);
		
	}
	public int getHourOfDay() {
		return calendar.get(Calendar.HOUR_OF_DAY);
		
	}
	
	
	public void printAllFields() {
		final Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		System.out.println("YEAR: " + cal.get(Calendar.YEAR));
		System.out.println("MONTH: " + cal.get(Calendar.MONTH));
		System.out.println("DATE: " + cal.get(Calendar.DATE));
		System.out.println("DAY_OF_MONTH: " + cal.get(Calendar.DAY_OF_MONTH));
		System.out.println("DAY_OF_WEEK: " + cal.get(Calendar.DAY_OF_WEEK));
		System.out.println("AM_PM: " + cal.get(Calendar.AM_PM));
		System.out.println("HOUR: " + cal.get(Calendar.HOUR));
		System.out.println("HOUR_OF_DAY: " + cal.get(Calendar.HOUR_OF_DAY));
		System.out.println("MINUTE: " + cal.get(Calendar.MINUTE));
		System.out.println("SECOND: " + cal.get(Calendar.SECOND));
		System.out.println("MILLISECOND: " + cal.get(Calendar.MILLISECOND));

		System.out.println("Current Time, with hour reset to 3");
		// HOUR is the 12-hour field, so this moves to 3 o'clock within the current AM or PM half
		// of the day.
		cal.set(Calendar.HOUR, 3);
		System.out.println("YEAR: " + cal.get(Calendar.YEAR));
		System.out.println("MONTH: " + cal.get(Calendar.MONTH));
		System.out.println("DATE: " + cal.get(Calendar.DATE));
		System.out.println("DAY_OF_MONTH: " + cal.get(Calendar.DAY_OF_MONTH));
		System.out.println("DAY_OF_WEEK: " + cal.get(Calendar.DAY_OF_WEEK));
	}
	
	public int getHour() {
		// 12-hour value 0 to 11, unlike getHourOfDay, which gives 0 to 23.
		return calendar.get(Calendar.HOUR);
	}
	
	/**
	 * Return a minute of current hour
	 * 
	 * @return minuteOfHour
	 */
	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}
	
	/**
	 * Return a month of current year
	 * 
	 * @return monthOfYear
	 */
	public int getMonth() {
		// Calendar months are zero-based, so January gives 0 and December 11.
		return calendar.get(Calendar.MONTH);
	}
	
	/**
	 * Return a second of current minute
	 * 
	 * @return secondOfMinute
	 */
	public int getSecond() {
		return calendar.get(Calendar.SECOND);
	}
	/**
	 * Return a year
	 * 
	 * @return year
	 */
	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}
}
