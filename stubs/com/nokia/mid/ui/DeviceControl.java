package com.nokia.mid.ui;

/**
 * Plain stand-in for the phone's vibrator and lights (Nokia UI API, which no registry serves).
 * It only keeps when the last vibration ends, as the phone would feel it.
 */
public class DeviceControl
{
	/** When the last vibration ends, in ms of System.currentTimeMillis(); 0 before any. */
	public static long vibraEnd;

	public static void startVibra(int freq, long duration)
	{
		vibraEnd = System.currentTimeMillis() + duration;
	}

	public static void setLights(int num, int level)
	{
	}
}
