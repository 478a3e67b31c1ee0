package com.raltanix.ChinaCross;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: MainActivity under Robolectric against the music server from stubs/,
 * printing what the home screen shows once the eight lists have loaded and an item plays.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		TextView author = a.findViewById(R.id.net_author);
		TextView player = a.findViewById(R.id.net_player_author);
		waitFor(() -> player.getText().length() > 0);
		System.out.println("\n===== ChinaCross home screen =====\n" + author.getText() + "\n"
				+ ((TextView) a.findViewById(R.id.net_tv_author_intro)).getText() + "\nplaying: "
				+ player.getText() + "\n==================================\n");
	}
}
