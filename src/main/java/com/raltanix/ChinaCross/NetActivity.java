/*
 * Lists the audio items for one performer and drives playback in PlayerService from the list, the
 * seek bar and three buttons. onCreate reads the "id" extra, shows that performer's name and
 * rounded photo, then reuses the static list lsm or fetches it in a background RPC when lsm is
 * null and the network is up. Taps and buttons send intents carrying a "flag" to PlayerService and
 * read its static preparing and pid fields. Between onResume and onPause a receiver copies each
 * status broadcast into the title, time, seek bar and play icon.
 */
package com.raltanix.ChinaCross;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iring.dao.MusicDao;
import com.iring.entity.Music;
import com.iring.rpc.MusicRpc;
import com.raltanix.ChinaCross.Service.PlayerService;
import com.raltanix.ChinaCross.adapter.NetAdapter;
import com.raltanix.ChinaCross.util.ImageUtil;
import com.raltanix.ChinaCross.util.RpcUtils;
import com.raltanix.ChinaCross.util.Utils;

import java.util.List;

public class NetActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	/**
	 * Static, so it outlives this activity: once non-null, later screens skip the fetch and show
	 * the same list. A tap also hands it to PlayerService.lsservice.
	 */
	public static List<Music> lsm;
	private ListView lv;
	/**
	 * These views are static so initplayer can reach them without an instance; each onCreate
	 * points them at its own screen's views.
	 */
	private static TextView tvtime;
	private static TextView tvname;
	private TextView tvauthor;
	private static SeekBar sb;
	private ImageView ivauthor;
	private static ImageButton ibtnplay;
	private ImageButton ibtnpre;
	private ImageButton ibtnnext;
	private NetAdapter na;
	NetReceiver receiver;

	private MusicDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_list);
		Utils.allactivity.add(this);
		lv = (ListView) findViewById(R.id.net_player_lv);
		tvtime = (TextView) findViewById(R.id.net_player_time);
		tvname = (TextView) findViewById(R.id.net_player_name);
		tvauthor = (TextView) findViewById(R.id.net_player_tvname);
		ivauthor=(ImageView) findViewById(R.id.net_player_iv);
		sb = (SeekBar) findViewById(R.id.net_player_sb);
		ibtnplay = (ImageButton) findViewById(R.id.net_player_ibtn_play);
		ibtnpre = (ImageButton) findViewById(R.id.net_player_ibtn_pre);
		ibtnnext = (ImageButton) findViewById(R.id.net_player_ibtn_next);
		lv.setOnItemClickListener(this);
		sb.setOnSeekBarChangeListener(this);
		ibtnplay.setOnClickListener(this);
		ibtnpre.setOnClickListener(this);
		ibtnnext.setOnClickListener(this);
		// Needs extras holding "id"; if the key is absent getInt gives 0, which selects the first
		// performer in setAuthorAndPic.
		int id = getIntent().getExtras().getInt("id");
		setAuthorAndPic(id);
		// With no cached list and no network, no request is sent and no adapter is set, so the
		// list stays empty.
		if (lsm == null) {
			if (Utils.CheckNetworkState(NetActivity.this)) {
				dao = RpcUtils.getDao("musicDao", MusicDao.class);
				// The request key is the screen id plus 255, so id 3 requests 258; dao is assigned
				// just before, so doInBackground can use it.
				new getDatas().execute(id + 255);
			}
		} else {
			System.out.println("net lsm===" + lsm.size());
			for (Music m : lsm) {
				System.out.println(m);
			}
			na = new NetAdapter(NetActivity.this, lsm);
			lv.setAdapter(na);
		}
	}
	/**
	 * Maps ids 0 through 7 to a name and a drawable whose corners are rounded with radius 20; any
	 * other id leaves both views as laid out. Each drawable is cast to BitmapDrawable, so it must
	 * be a bitmap resource.
	 */
	private void setAuthorAndPic(int id){
		switch (id) {
		case 0:
			tvauthor.setText("侯耀文");
			BitmapDrawable bd=(BitmapDrawable) getResources().getDrawable(R.drawable.houyaowen);
			Bitmap bitmap=bd.getBitmap();
			ivauthor.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap, 20f));
			break;
		case 1:
			tvauthor.setText("侯长喜");
			BitmapDrawable bd0=(BitmapDrawable) getResources().getDrawable(R.drawable.houchangxi);
			Bitmap bitmap0=bd0.getBitmap();
			ivauthor.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap0, 20f));
			break;
		case 2:
			tvauthor.setText("刘宝瑞");
			BitmapDrawable bd1=(BitmapDrawable) getResources().getDrawable(R.drawable.liubaorui);
			Bitmap bitmap1=bd1.getBitmap();
			ivauthor.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap1, 20f));
			break;
		case 3:
			tvauthor.setText("李金斗");
			BitmapDrawable bd2=(BitmapDrawable) getResources().getDrawable(R.drawable.lijindou);
			Bitmap bitmap2=bd2.getBitmap();
			ivauthor.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap2, 20f));
			break;
		case 4:
			tvauthor.setText("赵世忠");
			BitmapDrawable bd3=(BitmapDrawable) getResources().getDrawable(R.drawable.zhaoshizhong);
			Bitmap bitmap3=bd3.getBitmap();
			ivauthor.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap3, 20f));
			break;
		case 5:
			tvauthor.setText("郭全宝");
			BitmapDrawable bd4=(BitmapDrawable) getResources().getDrawable(R.drawable.guoquanbao);
			Bitmap bitmap4=bd4.getBitmap();
			ivauthor.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap4, 20f));
			break;
		case 6:
			tvauthor.setText("郭德纲");
			BitmapDrawable bd5=(BitmapDrawable) getResources().getDrawable(R.drawable.guodegang);
			Bitmap bitmap5=bd5.getBitmap();
			ivauthor.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap5, 20f));
			break;
		case 7:
			tvauthor.setText("马三立");
			BitmapDrawable bd6=(BitmapDrawable) getResources().getDrawable(R.drawable.masanli);
			Bitmap bitmap6=bd6.getBitmap();
			ivauthor.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap6, 20f));
		break;
		default:
			break;
		}
	}
	class getDatas extends AsyncTask<Integer, Void, MusicRpc> {

		@Override
		protected MusicRpc doInBackground(Integer... params) {
			// Returns null when getDao gave no DAO, and onPostExecute then does nothing.
			MusicRpc rpc = null;
			if (dao != null) {
				System.out.println("dao！=null=========");
				// Sends the offset id with the fixed arguments 250 and 0.
				rpc = dao.pageBySpecial(params[0], 250, 0);
			}
			System.out.println("doInBackground==============");
			return rpc;
		}

		/**
		 * Runs on the UI thread, so the adapter can be set here. A null RPC result is ignored, and
		 * so is one that arrives after this screen was left, as lsm then holds a later screen's list.
		 * Null data inside a result shows the failure toast instead.
		 */
		protected void onPostExecute(MusicRpc result) {
			super.onPostExecute(result);
			if (result != null && !isFinishing()) {
				System.out.println("result!=null========");
				lsm = result.getDatas();
				if (lsm == null) {
					System.out.println("ls是空的！！！！！！！！！！！");
					Toast.makeText(NetActivity.this, "服务器获取数据失败，请检查网络连接或稍后再试",
							2000).show();
				} else {
					System.out.println("lsm的个数为----------》" + lsm.size());
					for (Music music : lsm) {
						System.out.println(music);
					}
					na = new NetAdapter(NetActivity.this, lsm);
					lv.setAdapter(na);
				}
			}
		}
	}

	/**
	 * Static, so it can reset the controls without an instance: play icon, empty title, "0:00",
	 * and a seek bar of zero length. It uses the views of the last screen created, so it needs
	 * onCreate to have run at least once.
	 */
	public static void initplayer() {
		ibtnplay.setBackgroundResource(R.drawable.play);
		tvname.setText("");
		tvtime.setText("0:00");
		sb.setMax(0);
		sb.setProgress(0);
	}
	/* 列表播放 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Offline, CheckNetworkStateToast shows its own toast; the buffering toast is only for an
		// item still preparing.
		if (Utils.CheckNetworkStateToast(NetActivity.this) && !PlayerService.preparing) {
			// These service statics are set before startService so the service plays from this
			// screen's list, with the tapped position sent as "id".
			PlayerService.playcompleted = true;
			PlayerService.listType = 0;
			PlayerService.lsservice = lsm;
			Intent intent = new Intent(NetActivity.this, PlayerService.class);
			intent.putExtra("flag", "listitem");
			intent.putExtra("id", position);
			startService(intent);
		} else if (PlayerService.preparing) {
			Toast.makeText(NetActivity.this, "正在缓冲中，请稍后", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver each time, registered here and unregistered in onPause, so the views are
		// only updated while this screen is in front.
		receiver = new NetReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.service。player");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	public class NetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "time" is both shown as text and used as seek bar progress, and "total" is the
			// maximum, so both must be in the unit that seekTo uses.
			tvname.setText(intent.getExtras().getString("name"));
			tvtime.setText(Utils.toTime(intent.getExtras().getInt("time")));
			sb.setMax(intent.getExtras().getInt("total"));
			sb.setProgress(intent.getExtras().getInt("time"));
			if (intent.getExtras().getBoolean("state")) {
				ibtnplay.setBackgroundResource(R.drawable.pause);
			} else {
				ibtnplay.setBackgroundResource(R.drawable.play);
			}
		}
	}

	/******* sb处理 *****/

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user seek; progress set by the receiver arrives with fromUser false,
		// so broadcasts never trigger seekTo.
		if (fromUser) {
			if (PlayerService.mediaPlayer != null) {
				// Reads the service's static player directly; before any playback it is null and
				// the drag has no effect.
				PlayerService.mediaPlayer.seekTo(progress);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		// Each button is refused with a toast while the service is still preparing; otherwise it
		// sends "play", "front" or "next" with the current pid. Only previous and next set
		// playcompleted first.
		switch (v.getId()) {
		case R.id.net_player_ibtn_play:
			if(!PlayerService.preparing){
			Intent play_intent = new Intent(NetActivity.this,
					PlayerService.class);
			play_intent.putExtra("flag", "play");
			play_intent.putExtra("id", PlayerService.pid);
			startService(play_intent);
			}else{
				Toast.makeText(NetActivity.this, "正在缓冲中，请稍后", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.net_player_ibtn_pre:
			if(!PlayerService.preparing){
			PlayerService.playcompleted = true;
			Intent left_Intent = new Intent(NetActivity.this,
					PlayerService.class);
			left_Intent.putExtra("flag", "front");
			left_Intent.putExtra("id",PlayerService.pid);
			startService(left_Intent);
			}else{
				Toast.makeText(NetActivity.this, "正在缓冲中，请稍后", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.net_player_ibtn_next:
			if(!PlayerService.preparing){
			PlayerService.playcompleted = true;
			Intent right_Intent = new Intent(NetActivity.this,
					PlayerService.class);
			right_Intent.putExtra("flag", "next");
			right_Intent.putExtra("id",  PlayerService.pid);
			startService(right_Intent);
			}else{
				Toast.makeText(NetActivity.this, "正在缓冲中，请稍后", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true, but only the settings item leads to Utils.Exit.
		super.onOptionsItemSelected(item);
		if (item.getItemId() == R.id.action_settings)
			Utils.Exit(this);
		return true;
	}
}
