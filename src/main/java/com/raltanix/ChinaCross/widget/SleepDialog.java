/*
 * Lets the user pick a sleep time of 15, 30, 60, 120 or 180 minutes. On confirm it schedules a
 * timer that stops PlayerService, finishes each activity in Utils.allactivity and ends the
 * process. The chosen minutes and the timer live in static fields, so a choice survives closing
 * and reopening the dialog, and only one shutdown timer is pending at a time.
 */
package com.raltanix.ChinaCross.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.raltanix.ChinaCross.R;
import com.raltanix.ChinaCross.Service.PlayerService;
import com.raltanix.ChinaCross.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class SleepDialog extends Dialog implements View.OnClickListener {

	public SleepDialog(Context context) {
		super(context);
		this.context = context;
	}


	public SleepDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	private RadioButton rb15, rb30, rb60, rb120, rb180;
	private ImageButton open, close;
	/**
	 * Holds the minutes last chosen; 0 means nothing is picked yet and makes the confirm button
	 * only show a prompt.
	 */
	public static long whatcheck = 0;
	/**
	 * Static, so a later dialog instance can cancel the timer that an earlier one started.
	 */
	public static Timer timer = null;
	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sleepingdialog);
		open = (ImageButton) findViewById(R.id.sleep_yes);
		close = (ImageButton) (findViewById(R.id.sleep_cancel));
		rb15 = (RadioButton) findViewById(R.id.sleeP_rb_15);
		rb30 = (RadioButton) findViewById(R.id.sleeP_rb_30);
		rb60 = (RadioButton) findViewById(R.id.sleeP_rb_60);
		rb120 = (RadioButton) findViewById(R.id.sleeP_rb_120);
		rb180 = (RadioButton) findViewById(R.id.sleeP_rb_180);

		open.setOnClickListener(this);
		close.setOnClickListener(this);
		rb15.setOnClickListener(this);
		rb30.setOnClickListener(this);
		rb60.setOnClickListener(this);
		rb120.setOnClickListener(this);
		rb180.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// With no time chosen, the dialog shows a prompt and still closes.
		if (id == R.id.sleep_yes) {
			// 开启线程，然后退出应用。
			if (whatcheck == 0) {
				// 如果为0 就提示，请选择时间。
				Toast.makeText(context, "请先设置睡眠时间", 2000).show();
			} else {
				gosleep(whatcheck);
				Toast.makeText(context, "您设置" + whatcheck + "分钟后将会退出应用",
						2000).show();
			}
			this.dismiss();
		} else if (id == R.id.sleep_cancel) {
			this.dismiss();

		} else if (id == R.id.sleeP_rb_15) {
			// Each branch checks its own button and unchecks the other four by hand, so exactly
			// one stays selected, and then stores that button's minutes.
			rb15.setChecked(true);
			rb30.setChecked(false);
			rb60.setChecked(false);
			rb120.setChecked(false);
			rb180.setChecked(false);
			whatcheck = 15;

		} else if (id == R.id.sleeP_rb_30) {
			rb15.setChecked(false);
			rb30.setChecked(true);
			rb60.setChecked(false);
			rb120.setChecked(false);
			rb180.setChecked(false);
			whatcheck = 30;
		} else if (id == R.id.sleeP_rb_60) {
			rb15.setChecked(false);
			rb30.setChecked(false);
			rb60.setChecked(true);
			rb120.setChecked(false);
			rb180.setChecked(false);
			whatcheck = 60;
		} else if (id == R.id.sleeP_rb_120) {
			rb15.setChecked(false);
			rb30.setChecked(false);
			rb60.setChecked(false);
			rb120.setChecked(true);
			rb180.setChecked(false);
			whatcheck = 120;

		} else if (id == R.id.sleeP_rb_180) {
			rb15.setChecked(false);
			rb30.setChecked(false);
			rb60.setChecked(false);
			rb120.setChecked(false);
			rb180.setChecked(true);
			whatcheck = 180;

		}

	}

	private void gosleep(long minutes) {
		// Cancelling the earlier timer means a new confirm replaces the pending shutdown instead
		// of adding a second one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's own thread once the delay ends; for 15 minutes the delay is
				// 15 * 60 * 1000 = 900000 ms.
				Intent it = new Intent(context, PlayerService.class);
				context.stopService(it);
				for (Activity a : Utils.allactivity) {
					a.finish();
				}
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());

			}
		}, minutes * 60 * 1000);
	}

}
