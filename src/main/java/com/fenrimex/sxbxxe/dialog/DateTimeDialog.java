/*
 * Builds a custom dialog from the dialog_date_time layout, holding a DatePicker and a 24-hour
 * TimePicker seeded from a string parsed with the instance's DateFormat. A change in either picker
 * reformats the combined date and time and shows it as the dialog title. The done button reads
 * both pickers, dismisses, and passes the formatted string plus the raw fields to
 * OnDateTimeSelect. The dialog and both pickers live in fields that dismiss clears, so create must
 * come before show, and a new create replaces the previous dialog.
 */
package com.fenrimex.sxbxxe.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import belletec.frame.util.CalendarUtils;
import belletec.frame.util.DateUtils;

import com.fenrimex.sxbxxe.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("InflateParams")
public class DateTimeDialog {

	public interface OnDateTimeSelect {
		
		public void onSelect(String date, int year, int monthOfYear, int dayOfMonth, int hour, int minute);
	}
	
	private Activity act = null;
	private DateFormat df = null;
	private Dialog dialog = null;
	private DatePicker datePicker = null;
	private TimePicker timePicker = null;
	
	public DateTimeDialog(Activity act) {
		this.act = act;
		df = DateUtils.getDateFormat("yyyy-MM-dd HH:mm");
	}
	
	public DateTimeDialog(Activity act, String pattern) {
		this.act = act;
		df = DateUtils.getDateFormat(pattern);
	}
	
	public DateTimeDialog (Activity act, DateFormat df) {
		this.act = act;
		this.df = df;
	}
	
	/**
	 * The first title is the date argument exactly as passed, not reformatted. The title switches
	 * to df's output only after the first picker change.
	 */
	public DateTimeDialog create(final String date, final OnDateTimeSelect onSelect) {
		dismiss();
		final Calendar calendar = toCalendar(date);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.Dialog_Null);
		
		View view = LayoutInflater.from(act).inflate(R.layout.dialog_date_time, null);
		datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		// Resizing happens right after inflation, before the pickers are initialised. It relies on
		// each picker containing NumberPicker children.
		resizeDatePikcer(datePicker);
		timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		resizeTimePikcer(timePicker);
		
		timePicker.setIs24HourView(true);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// dismiss sets both picker fields to null, so this guard stops a late change event
				// from reading a cleared picker.
				if (datePicker == null || timePicker == null) return;
				String dateString = getDateString(year, monthOfYear, dayOfMonth, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				updateTitle(dateString);
			}
		});
		
		// The hour and minute are seeded before the time listener is attached, so seeding does not
		// trigger a title update.
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hour, int minute) {
				if (datePicker == null || timePicker == null) return;
				String dateString = getDateString(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), hour, minute);
				updateTitle(dateString);
			}
		});
		builder.setTitle(date);
		builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// All five values are read before dismiss, because dismiss sets datePicker and
				// timePicker to null and reading them afterwards would throw.
				int year = datePicker.getYear();
				int monthOfYear = datePicker.getMonth();
				int dayOfMonth = datePicker.getDayOfMonth();
				int hour = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();
				dismiss();
				if (onSelect != null) {
					String date = getDateString(year, monthOfYear, dayOfMonth, hour, minute);
					onSelect.onSelect(date , year, monthOfYear, dayOfMonth, hour, minute);
				}
			}
		});
		builder.setView(view);
		
		dialog = builder.create();
		return this;
	}
	
	private void updateTitle(String dateString) {
		if (dialog != null) {
			dialog.setTitle(dateString);
		}
	}
	
	/**
	 * Seconds and milliseconds are not set and keep whatever CalendarUtils.getCalendar() supplied.
	 * With a pattern like yyyy-MM-dd HH:mm they do not appear.
	 */
	private String getDateString(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
		Calendar calendar = CalendarUtils.getCalendar();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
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
		datePicker = null;
		timePicker = null;
		dialog = null;
	}
	
	//DatePicker修改大小
	
	private void resizeDatePikcer(FrameLayout picker) {
		// The first NumberPicker found gets the date width and every later one gets the time
		// width. The list must not be empty, or get(0) throws.
		List<NumberPicker> npList = findNumberPicker(picker);
		resizeDateNumberPicker(npList.get(0));
		//只需要暴力地适应时间区域选择器的大小
		for (int i = 1; i < npList.size(); i++) {
			resizeTimeNumberPicker(npList.get(i));
		}
	}
	
	private void resizeTimePikcer(FrameLayout picker) {
		List<NumberPicker> npList = findNumberPicker(picker);
		for (NumberPicker np : npList) {
			resizeTimeNumberPicker(np);
		}
	}

	/**
	 * Walks the children in order and collects direct NumberPicker children. At the first
	 * LinearLayout child whose subtree holds any NumberPicker, that nested list is returned at
	 * once, and pickers already collected at this level are dropped. ViewGroups that are not
	 * LinearLayouts are not searched.
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		if (viewGroup != null) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((NumberPicker) child);
				} else if (child instanceof LinearLayout) {
					List<NumberPicker> result = findNumberPicker((ViewGroup) child);
					if (result.size() > 0) {
						return result;
					}
				}
			}
		}
		return npList;
	}

	/**
	 * Builds the same LinearLayout params as resizeTimeNumberPicker, except for the width
	 * resource. Left and right margins are equal and there is no vertical margin.
	 */
	private void resizeDateNumberPicker(NumberPicker np) {
		Resources resources = act.getResources();
		int margin = resources.getDimensionPixelSize(R.dimen.picker_margin);
		int width = resources.getDimensionPixelSize(R.dimen.picker_date_width);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, 0, margin, 0);
		np.setLayoutParams(params);
	}
	
	private void resizeTimeNumberPicker(NumberPicker np) {
		Resources resources = act.getResources();
		int margin = resources.getDimensionPixelSize(R.dimen.picker_margin);
		int width = resources.getDimensionPixelSize(R.dimen.picker_time_width);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, 0, margin, 0);
		np.setLayoutParams(params);
	}
	
	/**
	 * A null or unparseable string leaves the calendar as CalendarUtils.getCalendar() returned it,
	 * and the exception is discarded.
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
}
