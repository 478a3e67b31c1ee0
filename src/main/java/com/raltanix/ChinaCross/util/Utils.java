/*
 * Static helpers shared by the screens: a network check with an optional toast, a list of screens
 * that Exit finishes after stopping PlayerService, and a formatter from milliseconds to minutes
 * and seconds.
 */
package com.raltanix.ChinaCross.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.raltanix.ChinaCross.Service.PlayerService;

import java.util.ArrayList;
import java.util.List;

public class Utils {
	/** Every screen created, so that Exit can finish them all. */
	public static List<Activity> allactivity = new ArrayList<Activity>();

	public static boolean CheckNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no network, so being offline gives
		// false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean CheckNetworkStateToast(Context context) {
		boolean connected = CheckNetworkState(context);
		if (!connected) {
			Toast.makeText(context, "网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
		return connected;
	}

	/** Stops the player and finishes every screen. */
	public static void Exit(Context context) {
		context.stopService(new Intent(context, PlayerService.class));
		for (Activity a : allactivity) {
			a.finish();
		}
	}

	/** ms as m:ss. */
	public static String toTime(int ms) {
		// Integer division drops the leftover ms, and the minutes are not capped. For example,
		// 65432 gives "1:05" and 3600000 gives "60:00".
		int s = ms / 1000;
		return s / 60 + ":" + String.format("%02d", s % 60);
	}
}
