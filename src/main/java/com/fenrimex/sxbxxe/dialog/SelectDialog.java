/*
 * Shows a NumberPicker over an array of strings in a dialog titled with the current choice, and
 * confirming reports the chosen index and its string to OnSelect. The dialog and picker are held
 * in fields that dismiss clears, so create must come before show, and each create replaces the
 * previous dialog.
 */
package com.fenrimex.sxbxxe.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.fenrimex.sxbxxe.R;

@SuppressLint("InflateParams")
public class SelectDialog {

	public interface OnSelect {
		
		public void onSelect(int value, String select);
	}
	
	private Activity act = null;
	private Dialog dialog = null;
	private NumberPicker numberPicker = null;
	
	public SelectDialog(Activity act) {
		this.act = act;
	}
	
	/**
	 * Picker values are the indices 0 to values.length - 1, displayed as the strings. defaultValue
	 * also indexes values for the title, so it must lie in that range. Example: values A, B, C
	 * with defaultValue 1 give a range of 0 to 2 and the title B.
	 */
	public SelectDialog create(String[] values, int defaultValue, final OnSelect onSelect) {
		dismiss();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.Dialog_Null);
		
		View view = LayoutInflater.from(act).inflate(R.layout.dialog_select, null);
		numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
		numberPicker.setDisplayedValues(values);
		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(values.length - 1);
		numberPicker.setValue(defaultValue);
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The displayed strings are indexed by the new value, so the title always shows
				// the string under the wheel.
				String select = picker.getDisplayedValues()[newVal];
				updateTitle(select);
			}
		});
		
		builder.setTitle(numberPicker.getDisplayedValues()[defaultValue]);
		builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The value and string are read before dismiss, because dismiss sets numberPicker
				// to null.
				int value = numberPicker.getValue();
				String select = numberPicker.getDisplayedValues()[value];
				dismiss();
				if (onSelect != null) {
					onSelect.onSelect(value , select);
				}
			}
		});
		builder.setView(view);
		
		dialog = builder.create();
		return this;
	}
	
	private void updateTitle(String string) {
		if (dialog != null) {
			dialog.setTitle(string);
		}
	}
	
	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}
	
	/**
	 * Safe to call before create or twice: it only dismisses a dialog that exists, then clears
	 * both fields.
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
		numberPicker = null;
		dialog = null;
	}
}
