package com.raltanix.ChinaCross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.raltanix.ChinaCross.Service.PlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

	@Test
	public void listsLoadAndOneOfTheSelectedAuthorPlays() throws Exception {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		TextView author = a.findViewById(R.id.net_author);
		waitFor(() -> author.getText().length() > 0);
		waitFor(() -> PlayerService.mediaPlayer != null && PlayerService.mediaPlayer.isPlaying());
		TextView bar = a.findViewById(R.id.net_player_author);
		waitFor(() -> bar.getText().length() > 0);
		System.out.println(author.getText() + " | " + bar.getText());
	}
}
