package com.adinfo;

import android.app.Activity;

/**
 * Stand-in for the ad SDK, which is not rebuilt here: it takes the activity and shows no ad.
 */
public class adinterface {

	public void setinterface_ts(Activity activity) {
	}

	public void setinterface_qsopen(Activity activity) {
	}
}
