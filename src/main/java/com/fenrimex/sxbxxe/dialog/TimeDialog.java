/*
 * Wraps a 24-hour TimePickerDialog. The dialog opens at a time parsed from a string with the
 * instance's DateFormat, and it hands the picked hour and minute back both as numbers and as text
 * formatted with that same DateFormat. create builds a fresh dialog and closes any earlier one.
 * show does nothing until create has run, and dismiss closes the dialog and drops the reference.
 */
package com.fenrimex.sxbxxe.dialog;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import belletec.frame.util.CalendarUtils;
import belletec.frame.util.DateUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择
 */
public class TimeDialog {
	private Activity act;
	private DateFormat df = null;
	private TimePickDialog dialog = null;

	public TimeDialog(Activity act) {
		this.act = act;
		df = DateUtils.getDateFormat("HH:mm");
	}

	public TimeDialog(Activity act, String pattern) {
		this.act = act;
		df = DateUtils.getDateFormat(pattern);
	}

	public TimeDialog(Activity act, DateFormat df) {
		this.act = act;
		this.df = df;
	}

	/**
	 * When date can't be parsed, toCalendar keeps getCalendar's time, so the picker opens at that
	 * time.
	 */
	public TimeDialog create(String date, final OnTimeSelect onSelect) {
		dismiss();
		Calendar calendar = toCalendar(date);

		dialog = new TimePickDialog(act, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if (onSelect != null)
					onSelect.onSelect(getDateString(hourOfDay, minute), hourOfDay, minute);
			}

		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

		return this;
	}

	/**
	 * Only hour and minute are set, so every other field keeps getCalendar's value. For example, 9
	 * and 5 with "HH:mm" give "09:05".
	 */
	private String getDateString(int hourOfDay, int minute) {
		Calendar calendar = CalendarUtils.getCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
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

	private class TimePickDialog extends android.app.TimePickerDialog {

		public TimePickDialog(Context context, TimePickerDialog.OnTimeSetListener callBack, int hourOfDay, int minute) {
			super(context, callBack, hourOfDay, minute, true);
		}

		/**
		 * Left empty, so the base dialog's stop handling does not run when this dialog stops.
		 */
		@Override
		protected void onStop() {
		}

	}

	/**
	 * A parse failure is swallowed, for example text that doesn't match the pattern, and the
	 * calendar stays at getCalendar's value.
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

	public static interface OnTimeSelect {
		void onSelect(String time, int hourOfDay, int minute);
	}
}
