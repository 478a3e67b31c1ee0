/*
 * Tests LocalActivity, LocalAdapter, ChinaCrossDAO and SQLiteService under Robolectric, on the
 * host that AppTest starts. saved writes an empty file under chinaCross and a matching row, as a
 * download would, so each test fills the table before it creates the screen. The tests cover the
 * count and the row text, playing a tapped file and stepping with the bar buttons, deleting
 * through the long-press mode and its dialog, the DAO's newest-first order, and SQLiteService
 * measuring durations off the main thread.
 */
package com.raltanix.ChinaCross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iring.entity.Music;
import com.raltanix.ChinaCross.Service.PlayerService;
import com.raltanix.ChinaCross.Service.SQLiteService;
import com.raltanix.ChinaCross.adapter.LocalAdapter;
import com.raltanix.ChinaCross.bean.ChinaCrossBean;
import com.raltanix.ChinaCross.sqlite.ChinaCrossDAO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocalActivityTest extends AppTest {
	private ChinaCrossDAO dao;

	@Before
	public void openTable() {
		dao = new ChinaCrossDAO(RuntimeEnvironment.getApplication());
		// appear is static, so a long press in one test would otherwise leave the next test's rows
		// in delete mode.
		LocalAdapter.appear = false;
	}

	/** Saves a row and its file, as a download does. */
	private File saved(String name, String date) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "chinaCross/" + name);
		file.getParentFile().mkdirs();
		file.createNewFile();
		ChinaCrossBean bean = new ChinaCrossBean();
		bean.setName(name);
		bean.setDate(date);
		bean.setPath(file.getAbsolutePath());
		bean.setUrl(file.getAbsolutePath());
		// The duration text comes from the name's length: a two-character name gives "1:02" and a
		// three-character name "1:03", which the tests assert.
		bean.setTimelongs("1:0" + name.length());
		bean.setSpecialid("262");
		dao.save(bean);
		return file;
	}

	private View row(LocalActivity l, int pos) {
		// The main looper must run before the ListView has laid out its children for getChildAt to
		// return them.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) l.findViewById(R.id.local_list_lv)).getChildAt(pos);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheSavedItemsAndTheirCount() throws Exception {
		Robolectric.setupActivity(LocalActivity.class);
		// The count is read in onCreate, so a second screen has to be created after the saves to
		// show 2.
		assertEquals("本地(0)", LocalActivity.tvnum.getText().toString());
		saved("买猴", "2026-01-02 10:00:00");
		saved("相面", "2026-01-01 10:00:00");
		LocalActivity l = Robolectric.setupActivity(LocalActivity.class);
		assertEquals("本地(2)", LocalActivity.tvnum.getText().toString());
		// Row 0 is the item with the later date, because findAll lists the newest first.
		assertEquals("买猴", text(row(l, 0), R.id.local_item_tvname));
		assertEquals("1:02", text(row(l, 0), R.id.local_item_tvtime));
	}

	@Test
	public void tappingARowPlaysTheSavedFile() throws Exception {
		saved("买猴", "2026-01-02 10:00:00");
		File file = saved("相面", "2026-01-01 10:00:00");
		LocalActivity l = Robolectric.setupActivity(LocalActivity.class);
		ListView lv = l.findViewById(R.id.local_list_lv);
		// Taps the second row, which holds the older item.
		lv.performItemClick(null, 1, 1);
		// Waits until the service's broadcast has filled in the bar and switched the button to
		// pause.
		waitFor(() -> playing() && text(l, R.id.local_player_tvname).equals("相面")
				&& background(l, R.id.local_player_ibtnplay) == R.drawable.pause);
		assertEquals(1, PlayerService.listType);
		assertEquals("相面", LocalActivity.name);
		assertEquals(DataSource.toDataSource(file.getAbsolutePath()),
				shadowOf(PlayerService.mediaPlayer).getDataSource());
		// The media info gives a duration of 3000 ms, so the shown time can only be 0:00 to 0:03.
		assertTrue(text(l, R.id.local_player_tvtime).matches("0:0[0-3]"));
		l.findViewById(R.id.local_player_ibtnplay).performClick();
		waitFor(() -> !playing());
		// With pid at 1, "front" steps back to item 0 and plays it.
		l.findViewById(R.id.local_player_ibtnpre).performClick();
		waitFor(() -> playing() && PlayerService.pid == 0);
	}

	private static String text(LocalActivity l, int id) {
		return ((TextView) l.findViewById(id)).getText().toString();
	}

	@Test
	public void deleteAsksThenRemovesTheRowItsFileAndStopsThePlayer() throws Exception {
		// Being offline keeps MainActivity from fetching lists, so only the local tap starts
		// playback.
		offline();
		Robolectric.setupActivity(MainActivity.class);
		File file = saved("买猴", "2026-01-02 10:00:00");
		saved("相面", "2026-01-01 10:00:00");
		LocalActivity l = Robolectric.setupActivity(LocalActivity.class);
		ListView lv = l.findViewById(R.id.local_list_lv);
		lv.performItemClick(null, 0, 0);
		waitFor(() -> playing());

		// A long press on any position switches every row into delete mode.
		l.onItemLongClick(lv, null, 0, 0);
		assertEquals(View.VISIBLE, row(l, 0).findViewById(R.id.local_item_ibtndel).getVisibility());
		assertEquals(View.GONE, row(l, 0).findViewById(R.id.local_item_tvtime).getVisibility());
		row(l, 0).findViewById(R.id.local_item_ibtndel).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认是否删除《买猴》?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the stop of the service that the delete requested.
		pump();
		assertFalse(file.exists());
		assertNull(dao.findByName("买猴"));
		assertEquals("本地(1)", LocalActivity.tvnum.getText().toString());
		assertEquals(1, lv.getAdapter().getCount());
		// Deleting the playing item stops the player and returns the bar to its stopped state.
		assertNull(PlayerService.mediaPlayer);
		assertEquals("0:00", text(l, R.id.local_player_tvtime));

		l.onItemLongClick(lv, null, 0, 0);
		row(l, 0).findViewById(R.id.local_item_ibtndel).performClick();
		// Cancelling keeps the row and its file, and puts the rows back in duration mode.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(View.VISIBLE, row(l, 0).findViewById(R.id.local_item_tvtime).getVisibility());
		assertFalse(LocalAdapter.appear);
		assertEquals(1, dao.findAll().size());
	}

	@Test
	public void daoFindsUpdatesDeletesAndListsNewestFirst() throws Exception {
		saved("卖布头", "2026-01-01 10:00:00");
		saved("八扇屏", "2026-02-01 10:00:00");
		ChinaCrossBean bean = (ChinaCrossBean) dao.findByName("卖布头");
		assertEquals("1:03", bean.getTimelongs());
		bean.setDownload("1");
		// Moving the date later makes this item the first one in findAll.
		bean.setDate("2026-03-01 10:00:00");
		assertTrue(dao.update(bean));
		assertEquals("1", ((ChinaCrossBean) dao.findByName("卖布头")).getDownload());
		assertEquals("卖布头", ((ChinaCrossBean) dao.findAll().get(0)).getName());
		assertTrue(dao.delByName("卖布头"));
		assertNull(dao.findByName("卖布头"));
		assertEquals(1, dao.findAll().size());
	}

	@Test
	public void sqliteServiceMeasuresEachItemOffTheMainThreadAndSavesItsName() throws Exception {
		// Author 256 has two items on the stub server, and the service measures both of them.
		MainActivity.lsm = list(256);
		Music unreachable = MainActivity.lsm.get(0);
		int order = unreachable.getOrder();
		// The first item's URL is made to fail, so its order stays as it was while the second item
		// gets DURATION.
		ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse("http://media.example:9900" + unreachable.getUrl())), new IOException());
		List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
		// Every MediaPlayer made is collected, to check that each one reaches END.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		AtomicBoolean onMain = new AtomicBoolean();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			// compareAndSet keeps a true once it is seen, so a single lookup on the main thread is
			// enough to fail the test.
			onMain.compareAndSet(false, Looper.getMainLooper().isCurrentThread());
			return new ShadowMediaPlayer.MediaInfo(DURATION, 0);
		});
		Robolectric.buildService(SQLiteService.class).create().startCommand(0, 1);
		waitFor(() -> players.size() == 2
				&& players.stream().allMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.END));
		assertFalse(onMain.get());
		assertEquals(order, unreachable.getOrder());
		assertEquals(DURATION, MainActivity.lsm.get(1).getOrder());
		List<?> rows = dao.findAll();
		// Both items get a row, including the one whose URL failed.
		assertEquals(2, rows.size());
		assertEquals("报菜名", ((ChinaCrossBean) dao.findByName("报菜名")).getName());
	}
}
