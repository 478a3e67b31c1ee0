/*
 * Drives MainActivity against the stub server: the author gallery and its intro, the random item
 * that plays once every author's list has loaded, the player bar and its buttons, opening the
 * other screens, and exiting through the back key or the menu. started waits until PlayerService
 * is playing, which first needs the lists fetched over the network.
 */
package com.raltanix.ChinaCross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iring.entity.Music;
import com.raltanix.ChinaCross.Service.PlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
	/**
	 * Listed in gallery order; index i maps to author id 255 + i, as the tests compute it.
	 */
	private static final String[] AUTHORS = { "侯耀文", "候长喜", "刘宝瑞", "李金斗", "赵世忠", "郭全宝",
			"郭德纲", "马三立" };

	private MainActivity started() throws Exception {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> playing());
		return a;
	}

	@Test
	public void galleryShowsTheSelectedAuthorsNameAndIntro() throws Exception {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		Gallery gl = a.findViewById(R.id.net_gallery);
		TextView name = a.findViewById(R.id.net_author);
		// The gallery repeats the eight pictures, so the position modulo 8 picks the author; 8 *
		// 1000 + 3 lands on index 3.
		assertEquals(AUTHORS[gl.getSelectedItemPosition() % 8], name.getText());
		gl.setSelection(8 * 1000 + 3);
		waitFor(() -> name.getText().equals("李金斗"));
		assertEquals(R.drawable.lijindou_main, gl.getAdapter().getItem(8 * 1000 + 3));
		assertTrue(((TextView) a.findViewById(R.id.net_tv_author_intro)).getText().toString()
				.startsWith("1947年生"));
	}

	@Test
	public void aRandomItemOfTheSelectedAuthorPlaysOnceTheEightListsHaveLoaded() throws Exception {
		MainActivity a = started();
		int author = ((Gallery) a.findViewById(R.id.net_gallery)).getSelectedItemPosition() % 8;
		assertEquals(255 + author, PlayerService.lsservice.get(0).getSpecialid());
		assertTrue(PlayerService.pid < PlayerService.lsservice.size());
	}

	@Test
	public void anAuthorWithNoItemsIsSkippedAndTheOtherListsStillPlay() throws Exception {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		// Id 300 has no items on the server, and playback must still start from the other lists.
		a.new getDatas().execute(300);
		waitFor(() -> playing());
	}

	@Test
	public void playerBarFollowsTheServiceAndItsButtonsDriveIt() throws Exception {
		MainActivity a = started();
		TextView bar = a.findViewById(R.id.net_player_author);
		SeekBar sb = a.findViewById(R.id.player_sb);
		Music m = PlayerService.lsservice.get(PlayerService.pid);
		// The bar spells the author at index 1 with a different first character, so the name is
		// changed to match before comparing.
		String author = AUTHORS[m.getSpecialid() - 255].replace("候", "侯");
		waitFor(() -> bar.getText().toString().equals(m.getName() + " - " + author)
				&& background(a, R.id.net_ibtn_player) == R.drawable.pause);
		// The maximum equals the duration set by the media info provider in AppTest.
		assertEquals(DURATION, sb.getMax());

		a.findViewById(R.id.net_ibtn_player).performClick();
		waitFor(() -> background(a, R.id.net_ibtn_player) == R.drawable.play);
		// Called directly as if the user had dragged, then pumped so the seek is applied.
		a.onProgressChanged(sb, 1200, true);
		pump();
		assertEquals(1200, PlayerService.mediaPlayer.getCurrentPosition());

		int pid = PlayerService.pid;
		// Steps forward unless the item is the last one; for example, pid 4 of 5 items gives step
		// -1.
		int step = pid + 1 < PlayerService.lsservice.size() ? 1 : -1;
		a.findViewById(step > 0 ? R.id.net_ibtn_next : R.id.net_ibtn_up).performClick();
		waitFor(() -> PlayerService.pid == pid + step && playing());
		// The opposite button brings the player back to the first pid.
		a.findViewById(step > 0 ? R.id.net_ibtn_up : R.id.net_ibtn_next).performClick();
		waitFor(() -> PlayerService.pid == pid && playing());

		// With preparing forced on, each of the three buttons only shows the busy toast and starts
		// no service.
		PlayerService.preparing = true;
		for (int id : new int[] { R.id.net_ibtn_player, R.id.net_ibtn_up, R.id.net_ibtn_next }) {
			ShadowToast.reset();
			a.findViewById(id).performClick();
			assertEquals("正在缓冲中，请稍后", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(a).getNextStartedService());
	}

	@Test
	public void tappingAPictureOpensThatAuthorsList() throws Exception {
		MainActivity a = started();
		Gallery gl = a.findViewById(R.id.net_gallery);
		// Position 8002 maps to index 2, so the list opened is author 257's.
		gl.performItemClick(null, 8 * 1000 + 2, 2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NetActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("id", -1));
		assertEquals(257, NetActivity.lsm.get(0).getSpecialid());
	}

	@Test
	public void localAndMoreButtonsOpenTheirScreens() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		a.findViewById(R.id.net_ibtn_cocal).performClick();
		assertEquals(LocalActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.net_ibtn_more).performClick();
		assertEquals(MoreActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backKeyAndExitItemStopThePlayerAndFinishEveryScreen() throws Exception {
		MainActivity a = started();
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		// The back key goes through Utils.Exit, finishing every registered screen and stopping the
		// player.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pump();
		assertTrue(a.isFinishing() && more.isFinishing());
		assertNull(PlayerService.mediaPlayer);

		offline();
		MainActivity b = Robolectric.setupActivity(MainActivity.class);
		shadowOf(b).clickMenuItem(R.id.action_settings);
		assertTrue(b.isFinishing());
	}

	@Test
	public void offlineShowsAToastAndFetchesNothing() throws Exception {
		offline();
		Robolectric.setupActivity(MainActivity.class);
		assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
		// Gives any background fetch time to finish before checking that none stored a list.
		Thread.sleep(500);
		pump();
		assertNull(MainActivity.lsm);
	}
}
