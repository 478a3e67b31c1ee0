package com.raltanix.ChinaCross.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltanix.ChinaCross.adapter.NetAdapter;

public class PercentBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only "com.async.percent" broadcasts update the shared progress text that NetAdapter.per
		// holds.
		if (intent.getAction().equals("com.async.percent")) {
			NetAdapter.per = intent.getExtras().getString("percent");
			// At "100%" the text is kept for one second, then reset to "0%" on a separate thread
			// unless a newer progress has arrived.
			if (intent.getExtras().getString("percent").equals("100%")) {
				new Thread() {
					public void run() {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if ("100%".equals(NetAdapter.per))
							NetAdapter.per = "0%";
					}
				}.start();
			}
		}
	}
}
