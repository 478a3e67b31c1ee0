/*
 * Each tap on the sleep row opens a new SleepDialog with the SleepDialog style. The screen is also
 * added to Utils.allactivity, so Exit can finish it.
 */
package com.raltanix.ChinaCross;

import android.os.Bundle;
import android.view.View;

import com.raltanix.ChinaCross.util.Utils;
import com.raltanix.ChinaCross.widget.SleepDialog;

/**
 * The more screen: its sleep row opens the sleep timer.
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_more);
		Utils.allactivity.add(this);
		findViewById(R.id.more_sleep).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		new SleepDialog(this, R.style.SleepDialog).show();
	}
}
