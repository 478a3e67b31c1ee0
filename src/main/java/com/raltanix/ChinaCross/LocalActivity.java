/*
 * Shows the saved items that GetFile.fromdao loads, with their count in the header, and drives
 * PlayerService by sending it start intents. A row tap hands this list to the service's static
 * fields and sends "listitem" with the row's position. The play, previous and next buttons send
 * "play", "front" or "next" with the service's current pid. The player bar is updated only from
 * broadcasts that LocalReceiver gets while the screen is resumed, and dragging the seek bar seeks
 * the service's static media player directly. Every tap is refused with a toast while
 * PlayerService.preparing is set.
 */
package com.raltanix.ChinaCross;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltanix.ChinaCross.Service.PlayerService;
import com.raltanix.ChinaCross.adapter.LocalAdapter;
import com.raltanix.ChinaCross.bean.ChinaCrossBean;
import com.raltanix.ChinaCross.util.GetFile;
import com.raltanix.ChinaCross.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The items saved by downloads, played from their files.
 */
public class LocalActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	/** The name of the item playing. */
	public static String name;
	/**
	 * The views are static so that initplayer and callers without an instance can reach them; they
	 * hold the views of the screen created most recently.
	 */
	public static TextView tvnum;
	private static TextView tvname;
	private static TextView tvtime;
	private static SeekBar sb;
	private static ImageButton ibtnplay;
	/**
	 * Shared with the adapter and, after a tap, with PlayerService.lscc, so the position sent as
	 * "id" indexes the same list the service plays from.
	 */
	private List<ChinaCrossBean> lscc;
	private LocalAdapter la;
	/**
	 * A new receiver is made on each resume, and onPause unregisters that same instance.
	 */
	private LocalReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_list);
		Utils.allactivity.add(this);
		ListView lv = (ListView) findViewById(R.id.local_list_lv);
		tvnum = (TextView) findViewById(R.id.local_top_tvnum);
		tvname = (TextView) findViewById(R.id.local_player_tvname);
		tvtime = (TextView) findViewById(R.id.local_player_tvtime);
		sb = (SeekBar) findViewById(R.id.local_list_sb);
		ibtnplay = (ImageButton) findViewById(R.id.local_player_ibtnplay);
		lscc = GetFile.fromdao(this);
		// fromdao may return null; an empty list keeps the adapter working and makes the header
		// read a count of 0.
		if (lscc == null) {
			lscc = new ArrayList<ChinaCrossBean>();
		}
		la = new LocalAdapter(this, lscc);
		lv.setAdapter(la);
		// The count is taken once, at creation, so a screen made before a save keeps the old
		// number.
		tvnum.setText("本地(" + lscc.size() + ")");
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		sb.setOnSeekBarChangeListener(this);
		ibtnplay.setOnClickListener(this);
		findViewById(R.id.local_player_ibtnpre).setOnClickListener(this);
		findViewById(R.id.local_player_ibtnnext).setOnClickListener(this);
	}

	/**
	 * Puts the controls back to the stopped state, as NetActivity.initplayer() does.
	 */
	public static void initplayer() {
		ibtnplay.setBackgroundResource(R.drawable.play);
		tvname.setText("");
		tvtime.setText("0:00");
		sb.setMax(0);
		sb.setProgress(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A request made while the service is still buffering is refused rather than queued.
		if (!PlayerService.preparing) {
			name = lscc.get(position).getName();
			// Set for a row tap and for previous or next, but not for the play button.
			PlayerService.playcompleted = true;
			PlayerService.listType = 1;
			PlayerService.lscc = lscc;
			Intent intent = new Intent(this, PlayerService.class);
			intent.putExtra("flag", "listitem");
			intent.putExtra("id", position);
			startService(intent);
		} else {
			Toast.makeText(this, "正在缓冲中，请稍后", Toast.LENGTH_SHORT).show();
		}
	}

	/** A long press switches every row between delete mode and duration mode. */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// appear is a static flag read by every row of LocalAdapter, so a long press on any row
		// switches them all; returning true consumes the press so that no item click follows it.
		LocalAdapter.appear = !LocalAdapter.appear;
		la.notifyDataSetChanged();
		return true;
	}

	@Override
	public void onClick(View v) {
		if (PlayerService.preparing) {
			Toast.makeText(this, "正在缓冲中，请稍后", Toast.LENGTH_SHORT).show();
			return;
		}
		String flag = "play";
		// The previous button sends "front", and any other button that is not play sends "next".
		if (v.getId() != R.id.local_player_ibtnplay) {
			flag = v.getId() == R.id.local_player_ibtnpre ? "front" : "next";
			PlayerService.playcompleted = true;
		}
		Intent intent = new Intent(this, PlayerService.class);
		intent.putExtra("flag", flag);
		// The service's current pid is sent, so the service steps from the item it is on now.
		intent.putExtra("id", PlayerService.pid);
		startService(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		receiver = new LocalReceiver();
		// Registered only while the screen is in front, so broadcasts never update a paused
		// screen's views.
		registerReceiver(receiver, new IntentFilter("com.service。player"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	public class LocalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extras carry name, time, total and state. For example, time 65000 shows "1:05",
			// and since total and time share the ms unit, the seek bar's progress can be passed
			// straight to seekTo.
			name = intent.getExtras().getString("name");
			tvname.setText(name);
			tvtime.setText(Utils.toTime(intent.getExtras().getInt("time")));
			sb.setMax(intent.getExtras().getInt("total"));
			sb.setProgress(intent.getExtras().getInt("time"));
			ibtnplay.setBackgroundResource(intent.getExtras().getBoolean("state") ? R.drawable.pause
					: R.drawable.play);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser leaves out the progress that the receiver sets, so a broadcast never seeks the
		// player; mediaPlayer is null when nothing is loaded.
		if (fromUser && PlayerService.mediaPlayer != null) {
			PlayerService.mediaPlayer.seekTo(progress);
		}
	}

	/**
	 * Seeking is already done on every change in onProgressChanged, so the start and end of a drag
	 * need no handling.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
