/*
 * Runs the home screen: a gallery of eight featured authors, player buttons and a seek bar. When
 * the network check passes, onCreate starts eight background fetches, one per special id from 255
 * to 262, and each finished fetch stores its list in map. Selecting a gallery item shows that
 * author's name and bio, and clicking it opens NetActivity with the author's list. The buttons
 * send "play", "front" and "next" commands to PlayerService. Once all eight lists have arrived, a
 * random list starts playing. MainReceiver copies player broadcasts into the label, seek bar and
 * play icon, using the static lsm and PlayerService's static fields as shared state.
 */
package com.raltanix.ChinaCross;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adinfo.adinterface;
import com.iring.dao.MusicDao;
import com.iring.entity.Music;
import com.iring.rpc.MusicRpc;
import com.raltanix.ChinaCross.Service.PlayerService;
import com.raltanix.ChinaCross.adapter.GalleryAdapter;
import com.raltanix.ChinaCross.util.RpcUtils;
import com.raltanix.ChinaCross.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {
	private ImageSwitcher is;

	private ImageButton ibtn_local, ibtn_more;

	/**
	 * Static together with the play button and seek bar so that the static initplayer and the
	 * inner receiver can reach them; each onCreate overwrites them with the newest instance's
	 * views.
	 */
	private static TextView tvauthor;

	private TextView tvname;
	private TextView tvinfo;

	private Gallery gl;
	private static ImageButton ibtnplay;
	private ImageButton ibtnpre, ibtnnext;
	private static SeekBar sb;
	/**
	 * Maps a special id (255 to 262) to its fetched List<Music>; onPostExecute fills it on the
	 * main thread, and onItemClick and the autoplay check read it.
	 */
	Map<Integer, Object> map = new HashMap<Integer, Object>();
	/**
	 * Shared static list that each finished fetch, the autoplay step and each gallery click
	 * overwrite, so its content depends on which of these ran last.
	 */
	public static List<Music> lsm;
	private MainReceiver receiver;

	/**
	 * Picked once in onCreate; randomId % 8 + 255 chooses the autoplayed list, and the same value
	 * is the gallery's starting selection.
	 */
	int randomId;
	private MusicDao dao;
	int id;
	/**
	 * Eight drawable ids given to GalleryAdapter; setGalleryImage indexes this array directly, so
	 * an index must be 0 to 7.
	 */
	int[] Address_small = { R.drawable.houyaowen_main,
			R.drawable.houchangxi_main, R.drawable.liubaorui_main,
			R.drawable.lijindou_main, R.drawable.zhaoshizhong_main,
			R.drawable.guoquanbao_main, R.drawable.guodegang_main,
			R.drawable.masanli_main };
	String[] name = new String[] {};

	// 加载广告
	private void loadAds() {
		adinterface ad = new adinterface();
		ad.setinterface_ts(this);
		ad.setinterface_qsopen(this);
		return;
	}

	int i;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_net);
		Utils.allactivity.add(this);

		ibtn_local = (ImageButton) findViewById(R.id.net_ibtn_cocal);
		ibtn_more = (ImageButton) findViewById(R.id.net_ibtn_more);
		tvname = (TextView) findViewById(R.id.net_author);
		tvinfo = (TextView) findViewById(R.id.net_tv_author_intro);
		tvauthor = (TextView) findViewById(R.id.net_player_author);
		sb = (SeekBar) findViewById(R.id.player_sb);
		gl = (Gallery) findViewById(R.id.net_gallery);
		ibtnplay = (ImageButton) findViewById(R.id.net_ibtn_player);
		ibtnpre = (ImageButton) findViewById(R.id.net_ibtn_up);
		ibtnnext = (ImageButton) findViewById(R.id.net_ibtn_next);

		// 为gallery设置适配器
		GalleryAdapter adapter = new GalleryAdapter(this, Address_small);
		gl.setAdapter(adapter);

		ibtn_local.setOnClickListener(this);
		ibtn_more.setOnClickListener(this);

		gl.setOnItemSelectedListener(this);
		gl.setOnItemClickListener(this);

		sb.setOnSeekBarChangeListener(this);

		ibtnplay.setOnClickListener(this);
		ibtnpre.setOnClickListener(this);
		ibtnnext.setOnClickListener(this);

		// 获取各作者的作品列表
		if (Utils.CheckNetworkStateToast(this)) {
			dao = RpcUtils.getDao("musicDao", MusicDao.class);
			// Starts one getDatas task for each special id from 255 to 262, eight in all; this
			// loop variable shadows the field i.
			for (int i = 255; i < 263; i++) {
				// 特色作者id是255-262
				new getDatas().execute(i);
			}

		}

		// Math.random() is below 1, so truncation gives 0 to Integer.MAX_VALUE - 1; for example
		// 0.5 gives 1073741823, and 1073741823 % 8 + 255 = 262.
		randomId = (int) (Math.random() * Integer.MAX_VALUE);
		System.out.println(randomId);
		System.out.println("随机选择的图为" + (randomId % 8 + 255));
		gl.setSelection(randomId);
		loadAds();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("选择了第" + position % 8 + "个");
		// position % 8 folds any gallery position onto the eight authors, so position 13 gives
		// case 5; these cases must stay in the same order as onItemClick's map keys and the
		// receiver's ids.
		switch (position % 8) {
		case 0:
			tvname.setText("侯耀文");
			tvinfo.setText("我国著名相声作家、表演艺术家、国家一级演员。自幼受其父侯宝林的熏陶，1960年登台，有四十七年的艺龄。他生前任中国曲艺家协会理事、中国铁路文工团总团副团长、说唱团团长，主管曲艺说唱业务。侯耀文的表演幽默、生动，其相声作品在海内外有广泛影响。");
			break;
		case 1:
			tvname.setText("候长喜");
			tvinfo.setText("1945年生，天津市曲艺团相声表演艺术家、国家一级演员、中国曲协会员、天津曲协理事，师承相声前辈阎笑儒。他基本功扎实，表演洒脱流畅，坚持与时俱进，自编自演，同时为保护传统相声文本与传承做出了贡献。");
			break;
		case 2:
			tvname.setText("刘宝瑞");
			tvinfo.setText("（1915－1968）是中国著名的相声艺术大师，尤以单口相声为长，师从张寿臣，被誉为“单口大王”。他勇于探索，擅于借鉴吸收独角戏、评话、电影、戏剧等姐妹艺术的优点，大胆革新创造，形成了声、容、情、神兼备的独特艺术风格。其代表作之一、单口相声《连升三级》被选进中学语文课本，同时被译为英、 法、日多种文字，介绍到国外。在文革期间受迫害致死。");
			break;
		case 3:
			tvname.setText("李金斗");
			tvinfo.setText("1947年生，著名相声表演艺术家，国家一级演员，中国曲艺家协会会员，中华相声学会常务理事，北京大学中文系讲师。李金斗博采广收各相声名家的表演艺术特长，集北京的清雅，天津的火爆，东北的粗犷于一身，从而形成自己独具的艺术风格。他把说、学、逗、唱巧妙的结合起来，同时又继承和发展了传统相声的技巧并运用到现实相声表演之中，从而达到了帅、卖、脆、快。");
			break;
		case 4:
			tvname.setText("赵世忠");
			tvinfo.setText("(1933-2007)，1949年拜著名相声老艺术家谭伯如为师，学习相声，后专攻捧哏艺术。他舞台风度朴实大方，语言幽默滑稽，翻包袱准确得体，搭话严实，捧哏艺术非常规范，分寸感把握极好，是一位杰出的捧哏艺术家。1954年开始和赵振铎先生合作，组成黄金搭档，受到老舍先生的赞誉，被誉为“北京二赵”。");
			break;
		case 5:
			tvname.setText("郭全宝");
			tvinfo.setText("（1921—2004），著名相声表演艺术家，中国曲艺家协会会员。郭全宝艺术精湛，捧逗俱佳，风格火爆，幽默风趣，并且擅长单口相声，还精通京剧、单弦儿、数来宝等多种艺术形式，形成了自己的艺术风格，善演单口、捧逗俱佳。表演对口相声具有配合默契，感情充沛，语言生动等特点。单口的表演更是幽默风趣，说表自如，摹声拟态，惟妙惟肖。");
			break;
		case 6:
			tvname.setText("郭德纲");
			tvinfo.setText("1973年生于天津，北京德云社相声大会的创办者。自幼酷爱民间艺术，8岁投身艺坛，先拜评书前辈高庆海学习评书，后曾跟随常宝丰学相声，其间又潜心学习了京剧、评剧等姊妹剧种，辗转于梨园，逐渐地形成了自己的表演风格，也是侯宝林之子侯耀文的弟子。2005年，在网络与媒体的相互作用之下，郭德纲借势风云突起，成为现今相声界中的佼佼者之一。");
			break;
		case 7:
			tvname.setText("马三立");
			tvinfo.setText("（1914－2003）回族，是深受广大民众喜爱的著名表演艺术家、相声“泰斗”。12岁跟父亲马德禄学艺，后拜著名相声演员周德山(周蛤蟆)为师，演出的传统相声有200多个，其中主要有：《吃元宵》、《卖挂票》、《黄鹤楼》、《相面》、《卖五器》等。他创作、改编并演出新的相声节目六七十个，包括《买猴》、《十点钟开始》、《偏方治病》等。多年来他还培养了阎笑儒、班德贵、连笑昆、方笑天、常宝华、高笑林等许多相声演员。");
			break;
		default:
			break;
		}

	}

	/**
	 * Shows Address_small[index] in v at a fixed 140 by 140 gallery size, stretched to fill; v
	 * must be an ImageView and index 0 to 7, or the cast or the array access throws.
	 */
	private void setGalleryImage(View v, int index) {
		ImageView im = (ImageView) v;
		im.setImageResource(Address_small[index]);
		v.setLayoutParams(new Gallery.LayoutParams(140, 140));
		im.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("点击了第" + position % 8 + "个");
		// Case k reads map key 255 + k, so if that author's fetch has not finished or returned
		// nothing, lsm becomes null.
		switch (position % 8) {
		case 0:
			lsm = (List<Music>) map.get(255);
			break;
		case 1:
			lsm = (List<Music>) map.get(256);
			break;
		case 2:
			lsm = (List<Music>) map.get(257);
			break;
		case 3:
			lsm = (List<Music>) map.get(258);
			break;
		case 4:
			lsm = (List<Music>) map.get(259);
			break;
		case 5:
			lsm = (List<Music>) map.get(260);
			break;
		case 6:
			lsm = (List<Music>) map.get(261);
			break;
		case 7:
			lsm = (List<Music>) map.get(262);
			break;
		default:
			break;
		}

		// NetActivity gets the list through its static field; the intent carries only the author
		// index 0 to 7 as "id".
		Intent intent = new Intent(this, NetActivity.class);

		intent.putExtra("id", position % 8);
		NetActivity.lsm = lsm;
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.net_ibtn_cocal) {
			startActivity(new Intent(this, LocalActivity.class));
		} else if (id == R.id.net_ibtn_more) {
			startActivity(new Intent(this, MoreActivity.class));
		} else if (id == R.id.net_ibtn_player) {
			// While PlayerService reports preparing, each of the three player buttons only shows a
			// toast, so no command reaches the service during buffering.
			if (!PlayerService.preparing) {
				Intent play_intent = new Intent(MainActivity.this,
						PlayerService.class);
				play_intent.putExtra("flag", "play");
				play_intent.putExtra("id", PlayerService.pid);
				startService(play_intent);
			} else {
				Toast.makeText(this, "正在缓冲中，请稍后", Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.net_ibtn_up) {
			if (!PlayerService.preparing) {
				// playcompleted is set before the "front" command, the same step onPostExecute
				// takes before "listitem".
				PlayerService.playcompleted = true;
				Intent left_Intent = new Intent(MainActivity.this,
						PlayerService.class);
				left_Intent.putExtra("flag", "front");
				left_Intent.putExtra("id", PlayerService.pid);
				startService(left_Intent);
			} else {
				Toast.makeText(this, "正在缓冲中，请稍后", Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.net_ibtn_next) {
			if (!PlayerService.preparing) {
				PlayerService.playcompleted = true;
				Intent right_Intent = new Intent(MainActivity.this,
						PlayerService.class);
				right_Intent.putExtra("flag", "next");
				right_Intent.putExtra("id", PlayerService.pid);
				startService(right_Intent);
			} else {
				Toast.makeText(this, "正在缓冲中，请稍后", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event calls Utils.Exit; key repeats are ignored. Returning false
		// reports the key as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Utils.Exit(this);
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is registered on each resume and removed in onPause, so player updates
		// reach the views only while this activity is in the foreground.
		receiver = new MainReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.service。player");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The receiver's setProgress also fires this callback with fromUser false; only user drags
		// seek. Progress goes straight to seekTo as milliseconds, so the broadcast's "total" must
		// use the same unit.
		if (fromUser) {
			if (PlayerService.mediaPlayer != null) {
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

	/**
	 * Resets the shared play button, author label and seek bar to idle; it uses the static views,
	 * so onCreate must have run first or they are null.
	 */
	public static void initplayer() {
		ibtnplay.setBackgroundResource(R.drawable.play);
		tvauthor.setText("");// 作者
		sb.setMax(0);
		sb.setProgress(0);
	}

	/**
	 * Mirrors the player broadcast in the UI using the extras "sp", "name", "total", "time" and
	 * "state".
	 */
	public class MainReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing "sp" gives -1, and any id outside 255 to 262 leaves the author suffix
			// empty.
			int specialId = intent.getIntExtra("sp", -1);
			String sp = "";
			switch (specialId) {
			case 255:
				sp = "侯耀文";
				break;
			case 256:
				sp = "侯长喜";
				break;
			case 257:
				sp = "刘宝瑞";
				break;
			case 258:
				sp = "李金斗";
				break;
			case 259:
				sp = "赵世忠";
				break;
			case 260:
				sp = "郭全宝";
				break;
			case 261:
				sp = "郭德纲";
				break;
			case 262:
				sp = "马三立";
				break;
			default:
				break;
			}

			// getExtras() is used without a null check, so each broadcast must carry extras.
			tvauthor.setText(intent.getExtras().getString("name") + " - " + sp);
			// The max is set before the progress so the new time is not clamped against the
			// previous max.
			sb.setMax(intent.getExtras().getInt("total"));
			sb.setProgress(intent.getExtras().getInt("time"));

			if (intent.getExtras().getBoolean("state")) {
				// 正在播放
				ibtnplay.setBackgroundResource(R.drawable.pause);
			} else {
				ibtnplay.setBackgroundResource(R.drawable.play);
			}

		}

	}

	/**
	 * 获取音频文件的时长
	 */
	private void getTimes() {
		// For each item, a blocking prepare on the caller's thread loads the stream from a fixed
		// host plus the item's URL, so the duration can be read; a failed prepare only prints its
		// stack trace and the loop goes on.
		for (int i = 0; i < lsm.size(); i++) {
			// 设置数据
			Uri uri = Uri.parse("http://media.example:9900"
					+ lsm.get(i).getUrl());

			// 准备开始创建播放器
			MediaPlayer mediaPlayer = new MediaPlayer();
			// 播放器重置
			mediaPlayer.reset();
			// 读取播放源
			try {
				mediaPlayer.setDataSource(this, uri);
				mediaPlayer.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 当前音频的总长度
			int dur = mediaPlayer.getDuration();
			// getDuration's milliseconds are stored through setOrder on the same Music object held
			// in lsm.
			lsm.get(i).setOrder(dur);
			System.out.println(lsm.get(i).getId() + "=====" + lsm.get(i).getName() + "=====" + dur);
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
		super.onOptionsItemSelected(item);
		// The settings item calls Utils.Exit; every item, matched or not, returns true.
		if (item.getItemId() == R.id.action_settings) {
			Utils.Exit(this);
		}
		return true;
	}

	/**
	 * Fetches one author's list off the main thread and stores it in map on the main thread;
	 * onCreate runs one instance per special id.
	 */
	class getDatas extends AsyncTask<Integer, Void, MusicRpc> {

		@Override
		protected MusicRpc doInBackground(Integer... params) {
			MusicRpc rpc = null;
			if (dao != null) {
				System.out.println("dao！=null=========");
				// When dao is null the task returns null, and onPostExecute stores nothing.
				rpc = dao.pageBySpecial(params[0], 250, 0);
			}
			System.out.println("doInBackground==============");
			return rpc;
		}

		@Override
		protected void onPostExecute(MusicRpc result) {
			super.onPostExecute(result);
			if (result != null) {
				System.out.println("result!=null========");
				// Each finished task overwrites the shared lsm before the map check, even when
				// autoplay does not start.
				lsm = result.getDatas();
				if (lsm == null || lsm.isEmpty())
					System.out.println("lsm是空的！！！！！！！！！！！！");
				else {
					System.out.println("lsm的个数为----------》" + lsm.size());
					// Each list is keyed by the specialid of its first item. The tasks can finish
					// in any order.
					map.put(lsm.get(0).getSpecialid(), lsm);
					System.out.println("===============MAP============"
							+ map.size());
					// Autoplay starts only when all eight author lists are in the map. If any
					// fetch returns null or a null or empty list, the map never reaches 8 and
					// nothing plays automatically.
					if (map != null && map.size() == 8) {
						// 随机播放
						lsm = (List<Music>) map.get(randomId % 8 + 255);
						System.out.println("随机播放的专辑号为" + (randomId % 8 + 255));
						// Truncation gives a start index from 0 to size - 1. For example, 10 items
						// gives 0..9, and a single item gives 0.
						int randomPid = (int) (Math.random() * lsm.size());
						// The list travels to the service through PlayerService's static fields;
						// the intent carries only the "listitem" flag and this start index.
						PlayerService.playcompleted = true;
						PlayerService.listType = 0;
						PlayerService.lsservice = lsm;
						Intent intent = new Intent(MainActivity.this,
								PlayerService.class);
						intent.putExtra("flag", "listitem");
						intent.putExtra("id", randomPid);
						startService(intent);
					}
				}
			}

		}
	}

}
