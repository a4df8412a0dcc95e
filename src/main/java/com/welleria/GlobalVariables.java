/*
 * Integer codes that Alarm uses to choose a battery receiver and a start or stop action.
 */
package com.welleria;

public class GlobalVariables {
	public static int LEVEL = 0;
	public static final int BATTERY_FULL = 2;
	public static final int START = 1;
	public static final int STOP = -1;
	public static final int BATTERY_DISCHARGER = -2;
}
