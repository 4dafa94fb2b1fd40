/*
 * Wraps a platform date picker dialog. create parses the given string with the instance's
 * DateFormat to pick the starting day, then builds a DatePickDialog. When the user confirms, the
 * picked day is formatted back through the same format and handed to the OnDateSelect callback.
 * show and dismiss act on the one dialog held in the dialog field, so create must run before show
 * has any effect.
 */
package com.fenrimex.sxbxxe.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import belletec.frame.util.CalendarUtils;
import belletec.frame.util.DateUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateDialog {

	public interface OnDateSelect {
		
		public void onSelect(String date, int year, int monthOfYear, int dayOfMonth);
	}
	
	private Activity act = null;
	private DateFormat df = null;
	private DatePickDialog dialog = null;
	
	public DateDialog(Activity act) {
		this.act = act;
		df = DateUtils.getDateFormat("yyyy-MM-dd");
	}
	
	public DateDialog(Activity act, String pattern) {
		this.act = act;
		df = DateUtils.getDateFormat(pattern);
	}
	
	public DateDialog (Activity act, DateFormat df) {
		this.act = act;
		this.df = df;
	}
	
	/**
	 * Any dialog built earlier is dismissed first, so each instance holds at most one. Calendar
	 * months are zero-based and the picker uses the same numbering (11 is December), so month
	 * values pass through unchanged in both directions.
	 */
	public DateDialog create(String date, final OnDateSelect onSelect) {
		dismiss();
		Calendar calendar = toCalendar(date);
		dialog = new DatePickDialog(act, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				if (onSelect != null) {
					onSelect.onSelect(getDateString(year, monthOfYear, dayOfMonth) , year, monthOfYear, dayOfMonth);
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		return this;
	}
	
	/**
	 * Only year, month and day are set. Other fields keep whatever CalendarUtils.getCalendar()
	 * gave, which shows up if df's pattern includes a time.
	 */
	private String getDateString(int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = CalendarUtils.getCalendar();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		return df.format(calendar.getTime());
	}
	
	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}
	
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = null;
	}
	
	/**
	 * If parsing fails, including for a null date, the exception is swallowed and the calendar is
	 * returned as CalendarUtils.getCalendar() produced it.
	 */
	private Calendar toCalendar(String date) {
		Calendar calendar = CalendarUtils.getCalendar();
		try {
			Date d = df.parse(date);
			calendar.setTime(d);
		} catch (Exception e) {
		}
		return calendar;
	}
	
	// onStop() is overridden to do nothing.
	private class DatePickDialog extends DatePickerDialog {

		public DatePickDialog(Context context, OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onStop() {
			
		}
	}
}
