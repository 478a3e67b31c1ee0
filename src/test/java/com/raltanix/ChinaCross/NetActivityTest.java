/*
 * Robolectric tests that drive NetActivity and PlayerService by intent extras, row clicks and
 * button taps, then check the views, the service's static fields, toasts and the ChinaCrossDAO.
 * open builds a screen from an "id" extra, play hands a list over through the static
 * NetActivity.lsm before opening and then waits until the tapped row plays, and ask sends
 * PlayerService a "flag" for its current pid. Because lsm, pid, mediaPlayer and preparing are
 * static, each test sets what it needs before calling open, and the service's state carries from
 * one step of a test to the next.
 */
package com.raltanix.ChinaCross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iring.entity.Music;
import com.raltanix.ChinaCross.Service.PlayerService;
import com.raltanix.ChinaCross.adapter.NetAdapter;
import com.raltanix.ChinaCross.bean.ChinaCrossBean;
import com.raltanix.ChinaCross.sqlite.ChinaCrossDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class NetActivityTest extends AppTest {

	private NetActivity open(int id) {
		Context ctx = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(NetActivity.class,
				new Intent(ctx, NetActivity.class).putExtra("id", id)).setup().get();
	}

	/** Taps row pid of l's author screen, and waits until it plays. */
	private NetActivity play(List<Music> l, int pid) throws Exception {
		NetActivity.lsm = l;
		// The id is derived from the list's first item as specialid minus 255: list(257) opens id
		// 2, the same pairing that showsTheAuthorAndTheListHandedOver uses.
		NetActivity n = open(l.get(0).getSpecialid() - 255);
		((ListView) n.findViewById(R.id.net_player_lv)).performItemClick(null, pid, pid);
		// The click starts playback asynchronously, so this polls for both the new pid and a
		// playing player rather than asserting at once.
		waitFor(() -> PlayerService.pid == pid && playing());
		return n;
	}

	private void ask(String flag) {
		Context ctx = RuntimeEnvironment.getApplication();
		// The current pid goes along as "id", and pump lets the service handle the intent before
		// the caller checks any toast or player.
		ctx.startService(new Intent(ctx, PlayerService.class).putExtra("flag", flag)
				.putExtra("id", PlayerService.pid));
		pump();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsTheAuthorAndTheListHandedOver() {
		NetActivity.lsm = list(257);
		NetActivity n = open(2);
		assertEquals("刘宝瑞", ((TextView) n.findViewById(R.id.net_player_tvname)).getText());
		Bitmap pic = ((BitmapDrawable) ((ImageView) n.findViewById(R.id.net_player_iv)).getDrawable())
				.getBitmap();
		// Native graphics mode renders real pixels, so this checks that the picture's corner is
		// transparent while its middle pixel is fully opaque.
		assertEquals(Color.TRANSPARENT, pic.getPixel(0, 0));
		assertEquals(255, Color.alpha(pic.getPixel(48, 48)));
		assertEquals(3, ((ListView) n.findViewById(R.id.net_player_lv)).getAdapter().getCount());
	}

	@Test
	public void fetchesTheListWhenNoneWasHandedOver() throws Exception {
		// No list is handed over here, so the screen fetches its own; the expected specialid 262
		// is id 7 plus 255.
		NetActivity n = open(7);
		ListView lv = n.findViewById(R.id.net_player_lv);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals(262, ((Music) lv.getAdapter().getItem(0)).getSpecialid());
	}

	@Test
	public void aListArrivingAfterItsScreenWasLeftLeavesTheNextAuthorsListPlaying() throws Exception {
		List<Runnable> fetches = new ArrayList<Runnable>();
		// Fetch tasks are collected instead of run, which holds screen 7's fetch until the second
		// screen is already open.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		open(7).finish();
		NetActivity.lsm = list(256);
		NetActivity n = open(1);
		// The stale fetch for the left screen finishes only now, and the tap below must still play
		// the 256 list handed to screen 1.
		fetches.get(0).run();
		pump();
		((ListView) n.findViewById(R.id.net_player_lv)).performItemClick(null, 0, 0);
		assertEquals(256, PlayerService.lsservice.get(0).getSpecialid());
	}

	@Test
	public void aRowShowsNameAndDuration() {
		NetActivity.lsm = list(255);
		ListView lv = open(0).findViewById(R.id.net_player_lv);
		// Idling the main looper lets the ListView lay out its rows, without which getChildAt(0)
		// has no view to read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("大保镖", ((TextView) lv.getChildAt(0).findViewById(R.id.net_item_tvname)).getText());
		assertEquals("15:12", ((TextView) lv.getChildAt(0).findViewById(R.id.net_item_tvtime)).getText());
	}

	@Test
	public void tappingARowPlaysItAndThePlayerFollows() throws Exception {
		NetActivity n = play(list(257), 1);
		TextView time = n.findViewById(R.id.net_player_time);
		waitFor(() -> ((TextView) n.findViewById(R.id.net_player_name)).getText().equals("斗法")
				&& background(n, R.id.net_player_ibtn_play) == R.drawable.pause);
		assertEquals(DURATION, ((SeekBar) n.findViewById(R.id.net_player_sb)).getMax());
		// Playback has only just started, so the elapsed time must still read between 0:00 and
		// 0:03.
		assertTrue(time.getText().toString().matches("0:0[0-3]"));

		n.findViewById(R.id.net_player_ibtn_play).performClick();
		waitFor(() -> background(n, R.id.net_player_ibtn_play) == R.drawable.play);
		n.findViewById(R.id.net_player_ibtn_next).performClick();
		waitFor(() -> PlayerService.pid == 2 && playing());
		n.findViewById(R.id.net_player_ibtn_pre).performClick();
		waitFor(() -> PlayerService.pid == 1 && playing());
		// fromUser is true, so this seeks; the check uses at least 2000 because the player keeps
		// advancing after the seek.
		n.onProgressChanged(null, 2000, true);
		pump();
		assertTrue(PlayerService.mediaPlayer.getCurrentPosition() >= 2000);

		// With preparing forced on, the previous button must answer with the buffering toast
		// instead of switching items.
		PlayerService.preparing = true;
		n.findViewById(R.id.net_player_ibtn_pre).performClick();
		assertEquals("正在缓冲中，请稍后", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void previousAtTheFirstAndNextAtTheLastLoadNothing() throws Exception {
		List<Music> l = list(257);
		play(l, 0);
		MediaPlayer mp = PlayerService.mediaPlayer;
		ask("front");
		assertEquals("您播放的是第一个相声", ShadowToast.getTextOfLatestToast());
		play(l, 2);
		MediaPlayer last = PlayerService.mediaPlayer;
		// Each item gets a fresh MediaPlayer, so loading the last item replaces the first item's
		// player.
		assertNotSame(mp, last);
		ask("next");
		assertEquals("您播放的是最后一个相声", ShadowToast.getTextOfLatestToast());
		// Next at the last item keeps both the same player and pid 2.
		assertSame(last, PlayerService.mediaPlayer);
		assertEquals(2, PlayerService.pid);
	}

	@Test
	public void theNextItemPlaysOnCompletionAndTheSameAfterAnError() throws Exception {
		play(list(257), 0);
		// Advancing the main looper by the item's duration lets its completion fire, which moves
		// playback on to pid 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
		waitFor(() -> PlayerService.pid == 1 && playing());
		MediaPlayer failed = PlayerService.mediaPlayer;
		// An error on item 1 must load a new player for that same item, not skip to item 2.
		shadowOf(failed).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		waitFor(() -> PlayerService.mediaPlayer != failed && playing());
		assertEquals(1, PlayerService.pid);
	}

	@Test
	public void theProgressLoopOfAPlayerReplacedAfterAnErrorEnds() throws Exception {
		play(list(257), 0);
		// Each new player now takes 5000 ms to prepare, which keeps the replacement player from
		// the error below in its preparing state.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(DURATION, 5000));
		shadowOf(PlayerService.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.clearBroadcastIntents();
		// This waits in real time while the replacement is still preparing; no progress broadcast
		// may appear for the player the error replaced.
		Thread.sleep(1500);
		assertTrue(app.getBroadcastIntents().stream()
				.noneMatch(i -> "com.service。player".equals(i.getAction())));
		// Only once the 5000 ms preparation has passed does the replacement start playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		waitFor(() -> playing());
	}

	@Test
	public void anItemThatFailsToLoadLeavesTheListReadyForAnother() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(DURATION, 5000));
		NetActivity.lsm = list(257);
		ListView lv = open(2).findViewById(R.id.net_player_lv);
		lv.performItemClick(null, 0, 0);
		pump();
		// The error arrives while item 0 is still preparing, and the tap on row 1 that follows
		// must still be accepted, giving pid 1.
		shadowOf(PlayerService.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_IO, 0);
		lv.performItemClick(null, 1, 1);
		pump();
		assertEquals(1, PlayerService.pid);
	}

	@Test
	public void aRingingCallPausesPlaybackAndTheIdleStateAfterItResumesOnlyThat() throws Exception {
		play(list(256), 0);
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		pump();
		assertTrue(!playing());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		pump();
		assertTrue(playing());

		// Here the pause comes from a "play" request rather than a call, so the idle state after
		// the next call must leave playback paused.
		ask("play");
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		pump();
		assertTrue(!playing());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		pump();
		assertTrue(!playing());
	}

	@Test
	public void downloadSavesTheFileAndARowForTheLocalList() throws Exception {
		NetActivity.lsm = list(262);
		NetActivity n = open(7);
		ListView lv = n.findViewById(R.id.net_player_lv);
		shadowOf(Looper.getMainLooper()).idle();
		TextView per = lv.getChildAt(1).findViewById(R.id.net_item_tvdownload);
		ChinaCrossDAO dao = new ChinaCrossDAO(n);
		assertEquals(0, dao.findAll().size());
		lv.getChildAt(1).findViewById(R.id.net_item_ibtndownload).performClick();
		// Both the static percentage and the row's own text must reach 100%.
		waitFor(() -> "100%".equals(NetAdapter.per) && per.getText().equals("100%"));
		waitFor(() -> dao.findByName("吃元宵") != null);

		File file = new File(Environment.getExternalStorageDirectory(), "chinaCross/吃元宵");
		ChinaCrossBean bean = (ChinaCrossBean) dao.findByName("吃元宵");
		// MusicServer.wav writes a 44-byte header plus 2000 samples, so the saved file holds 2044
		// bytes.
		assertEquals(2044, file.length());
		assertEquals(file.getAbsolutePath(), bean.getPath());
		assertEquals(file.getAbsolutePath(), bean.getUrl());
		assertEquals("14:02", bean.getTimelongs());
		assertEquals("262", bean.getSpecialid());
		assertTrue(bean.getDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
