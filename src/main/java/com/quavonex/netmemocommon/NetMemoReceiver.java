/*
 * Broadcast receiver that runs the same steps for every broadcast, since the boot-completed check
 * has an empty body. It arms the alarm only when the memo queue holds entries, and always starts
 * NetMemoService with the receiver flag set.
 */
package com.quavonex.netmemocommon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavonex.netmemocommon.utils.Alarm;
import com.quavonex.netmemocommon.utils.MemoQueue;

public class NetMemoReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
		    if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
		    }
		} catch (Exception e) {}
		
		// Start the alarm if the queue is not empty
		MemoQueue queue = new MemoQueue(context);
		int size = queue.count();
		// A queue with a count of zero skips the alarm, but the service below is still started.
		if (size > 0) {
			new Alarm().setAlarm(context);
		}
		Intent intentSe = new Intent(context, NetMemoService.class);
        intentSe.putExtra("com.quavonex.receiver", true);
        context.startService(intentSe);	
	}

}
