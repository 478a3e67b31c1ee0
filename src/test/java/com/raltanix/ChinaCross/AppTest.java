package com.raltanix.ChinaCross;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.iring.dao.MusicDao;
import com.iring.entity.Music;
import com.raltanix.ChinaCross.Service.PlayerService;
import com.raltanix.ChinaCross.Service.SQLiteService;
import com.raltanix.ChinaCross.util.RpcUtils;
import com.raltanix.ChinaCross.util.Utils;

import musicserver.MusicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.BindException;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its host would: the music server from stubs/ serving, the media player told the
 * duration of each source, and the services that the app starts and stops run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final int DURATION = 3000;
	private static boolean serving;
	PlayerService service;

	@Before
	public void startHost() throws Exception {
		if (!serving) {
			try {
				MusicServer.start(Paths.get(MusicServer.CATALOGUE));
			} catch (BindException e) {
				// another sandbox of this JVM serves already
			}
			serving = true;
		}
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		PlayerService.mediaPlayer = null;
		PlayerService.preparing = false;
		PlayerService.pid = 0;
		PlayerService.listType = -1;
		MainActivity.lsm = null;
		NetActivity.lsm = null;
		Utils.allactivity.clear();
	}

	@After
	public void stopHost() {
		PlayerService.playcompleted = true;
	}

	/** The list of the author specialId, as the server gives it. */
	static List<Music> list(int specialId) {
		return RpcUtils.getDao("musicDao", MusicDao.class).pageBySpecial(specialId, 250, 0).getDatas();
	}

	static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static boolean playing() {
		return PlayerService.mediaPlayer != null && PlayerService.mediaPlayer.isPlaying();
	}

	/** The drawable that the view's background was made from. */
	static int background(android.app.Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Delivers what is due on the main thread and runs the services started or stopped. */
	void pump() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent it; (it = app.getNextStoppedService()) != null;) {
			if (service != null)
				service.onDestroy();
			service = null;
		}
		for (Intent it; (it = app.getNextStartedService()) != null;) {
			if (it.getComponent().getClassName().equals(SQLiteService.class.getName())) {
				Robolectric.buildService(SQLiteService.class, it).create().startCommand(0, 1);
				continue;
			}
			if (service == null)
				service = Robolectric.setupService(PlayerService.class);
			service.onStartCommand(it, 0, 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pumps until done holds, for at most ten seconds. */
	void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int t = 0; t < 500 && !done.getAsBoolean(); t++) {
			Thread.sleep(20);
			pump();
		}
		assertTrue(done.getAsBoolean());
	}
}
