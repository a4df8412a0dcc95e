/*
 * A settings entry that picks a 24-hour time of day in a TimePicker dialog and stores it as "H:MM"
 * text. Whenever the text is set, it is parsed into lastHour and lastMinute, so the picker opens
 * on the stored time. A confirmed pick is formatted back, offered to the change listener, and
 * persisted only if the listener accepts it.
 */
package com.welleria;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
 * Keeps a time of day as "H:MM" text, such as "7:00" or "23:00".
 */
public class TimePreference extends DialogPreference {
	private int lastHour = 0;
	private int lastMinute = 0;
	private TimePicker picker = null;

	/**
	 * For "23:05" this gives 23, and getMinute gives 5; a part that is not a number throws
	 * NumberFormatException.
	 */
	public static int getHour(String time) {
		return Integer.parseInt(time.split(":")[0]);
	}

	public static int getMinute(String time) {
		return Integer.parseInt(time.split(":")[1]);
	}

	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		picker = new TimePicker(getContext());
		picker.setIs24HourView(true);
		return picker;
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		picker.setCurrentHour(lastHour);
		picker.setCurrentMinute(lastMinute);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// Minutes are zero-padded to two digits and hours are not, so 7:05 is stored as "7:05"
			// and 23:00 as "23:00".
			String time = picker.getCurrentHour() + ":" + String.format("%02d", picker.getCurrentMinute());
			if (callChangeListener(time)) {
				setTime(time);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Whether it is restored or taken from the XML default, the value goes through setTime,
		// which also writes it back to storage.
		setTime(restoreValue ? getPersistedString((String) defaultValue) : (String) defaultValue);
	}

	private void setTime(String time) {
		lastHour = getHour(time);
		lastMinute = getMinute(time);
		persistString(time);
	}
}
