package com.quavonex.netmemocommon.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quavonex.netmemocommon.NetMemoReceiver;

/**
 * Wakes NetMemoReceiver, which starts the send service. Every alarm uses the same PendingIntent,
 * so setting one replaces the one set before.
 */
public class Alarm {
	/**
	 * 5 × 60 × 1000 = 300,000 ms. Used both while memos wait and after a temporary error.
	 */
	private static final long RETRY_DELAY_MILLIS = 5 * 60 * 1000L;
	/**
	 * 60 × 60 × 1000 = 3,600,000 ms.
	 */
	private static final long NEXT_RUN_DELAY_MILLIS = 60 * 60 * 1000L;

	/**
	 * Set by the receiver while memos wait in the queue.
	 */
	public void setAlarm(Context context) {
		set(context, RETRY_DELAY_MILLIS);
	}

	/**
	 * After a temporary send error.
	 */
	public void scheduleRetry(Context context) {
		set(context, RETRY_DELAY_MILLIS);
	}

	/**
	 * The service's next regular run.
	 */
	public void scheduleNext(Context context) {
		set(context, NEXT_RUN_DELAY_MILLIS);
	}

	private void set(Context context, long delayMillis) {
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(context, NetMemoReceiver.class), 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at a wall-clock time, so changing the clock moves the alarm.
		// From API 19, set may fire late because the system batches alarms.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pendingIntent);
	}
}
