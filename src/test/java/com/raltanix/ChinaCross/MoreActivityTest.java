/*
 * Checks the SleepDialog that MoreActivity opens. Choosing a time and confirming shows a toast
 * with the minutes and schedules a timer, and a later choice replaces the earlier timer and
 * cancels it. Confirming with no time chosen warns and schedules nothing. noTimer runs before and
 * after each test because timer and whatcheck are static and would carry over between tests.
 */
package com.raltanix.ChinaCross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioButton;

import com.raltanix.ChinaCross.widget.SleepDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Timer;
import java.util.TimerTask;

public class MoreActivityTest extends AppTest {
	private static final int[] CHOICES = { R.id.sleeP_rb_15, R.id.sleeP_rb_30, R.id.sleeP_rb_60,
			R.id.sleeP_rb_120, R.id.sleeP_rb_180 };

	@Before
	@After
	public void noTimer() {
		if (SleepDialog.timer != null)
			SleepDialog.timer.cancel();
		SleepDialog.timer = null;
		SleepDialog.whatcheck = 0;
	}

	private Dialog open() {
		Robolectric.setupActivity(MoreActivity.class).findViewById(R.id.more_sleep).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof SleepDialog && d.isShowing());
		return d;
	}

	@Test
	public void aChosenTimeSchedulesTheExitAndALaterOneReplacesIt() {
		Dialog d = open();
		d.findViewById(R.id.sleeP_rb_15).performClick();
		d.findViewById(R.id.sleeP_rb_30).performClick();
		// The buttons act as a radio group, so only the last one clicked stays checked.
		for (int id : CHOICES)
			assertEquals(id == R.id.sleeP_rb_30, ((RadioButton) d.findViewById(id)).isChecked());
		d.findViewById(R.id.sleep_yes).performClick();
		assertEquals("您设置30分钟后将会退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
		Timer first = SleepDialog.timer;

		d = open();
		d.findViewById(R.id.sleeP_rb_180).performClick();
		d.findViewById(R.id.sleep_yes).performClick();
		assertEquals("您设置180分钟后将会退出应用", ShadowToast.getTextOfLatestToast());
		assertNotSame(first, SleepDialog.timer);
		// Timer.schedule throws IllegalStateException once a timer is cancelled, so reaching the
		// catch proves the first timer was stopped.
		try {
			first.schedule(new TimerTask() {
				public void run() {
				}
			}, 1);
			throw new AssertionError("the earlier timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void yesWithNoTimeWarnsAndCancelCloses() {
		Dialog d = open();
		d.findViewById(R.id.sleep_yes).performClick();
		assertEquals("请先设置睡眠时间", ShadowToast.getTextOfLatestToast());
		// With no time chosen, no timer is created.
		assertNull(SleepDialog.timer);
		d = open();
		d.findViewById(R.id.sleep_cancel).performClick();
		assertFalse(d.isShowing());
		assertNull(SleepDialog.timer);
	}
}
