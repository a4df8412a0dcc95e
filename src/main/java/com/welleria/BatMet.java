package com.welleria;

import android.content.Context;

public class BatMet {
	Context context;
	PrefenceMySettings prefenceMySettings;

	public BatMet(Context context) {
		this.context = context;
		prefenceMySettings = new PrefenceMySettings(context);
	}

	/**
	 * Saves under "timeString" the time left to 100 %: the minutes of one level step, from
	 * charTimeStart to charTimeEnd, times the steps still to go. Until an end follows its start
	 * there is no step, and the text saved before stays.
	 */
	public void getTimeCharged(int level) {
		int start = prefenceMySettings.loadInt("charTimeStart");
		int end = prefenceMySettings.loadInt("charTimeEnd");
		if (start != -1 && end >= start) {
			prefenceMySettings.saveTextString("timeString", timeText((end - start) * (100 - level)));
		}
	}

	/**
	 * Saves under "timeStringDicharhed" the time left to 0 %: the minutes since the level change
	 * saved under "dischTime" times the level. The service sets "dischTime" to -1 while charging,
	 * so the first change after it only saves its minute.
	 */
	public void getTimeDischarged(int level) {
		int now = (int) (System.currentTimeMillis() / 1000 / 60);
		int last = prefenceMySettings.loadInt("dischTime");
		prefenceMySettings.saveInt("dischTime", now);
		if (last != -1) {
			prefenceMySettings.saveTextString("timeStringDicharhed", timeText((now - last) * level));
		}
	}

	// В том же виде, что и на главном экране: "45мин." или "1ч. 15мин."
	private String timeText(int time) {
		String hour = context.getString(R.string.hour);
		String minutes = context.getString(R.string.minutes);
		if (time < 60) return time + minutes;
		return time / 60 + hour + time % 60 + minutes;
	}
}
