package com.raltanix.ChinaCross.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.iring.entity.Music;
import com.raltanix.ChinaCross.bean.ChinaCrossBean;

import java.io.IOException;
import java.util.List;

/**
 * Plays one item from a list; state is static so other screens read and drive it directly. When
 * listType is 0 the list is lsservice, when 1 it is lscc.
 */
public class PlayerService extends Service {

	public static MediaPlayer mediaPlayer;

	public static int pid = 0;
	public static boolean playcompleted = false;

	public static List<Music> lsservice;
	public static List<ChinaCrossBean> lscc;
	/**
	 * -1 matches neither list, so no URL or name is chosen until listType is set to 0 or 1.
	 */
	public static int listType = -1;

	public static boolean preparing = false;
	private boolean state;
	private boolean phone = false;
	/** Counts the progress loops started; only the newest one keeps running. */
	private static int loops = 0;
	private final MyPhoneStateListener listener = new MyPhoneStateListener();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		TelephonyManager tpm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tpm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		try {
			start(intent);
		} catch (Exception e) {
		}
		// Exceptions from start, such as missing extras, are dropped here instead of ending the
		// service.
		return super.onStartCommand(intent, flags, startId);
	}

	private void start(final Intent intent) {
		String flag = intent.getExtras().getString("flag");
		System.out.println("========flag========" + flag);
		// 获得播放地址
		intent.getExtras().getString("path");
		// pid defaults to 0 without an "id" extra; it indexes the list listType selects.
		pid = intent.getIntExtra("id", 0);
		System.out.println("onStartCommand===pid===" + pid);
		// "play" toggles the current player; "listitem" loads pid and starts once it is prepared.
		if ("play".equals(flag)) {
			Play();
		} else if ("next".equals(flag)) {
			playNext();
		} else if ("front".equals(flag)) {
			playFront();
		} else if ("listitem".equals(flag)) {
			initMediaSource(getAudioPath(pid));
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					System.out.println("=======prepared成功======");
					Play();
				}
			});
		}
	}

	private void playFront() {
		// Index 0 is the first item, so there is nothing earlier to load.
		if (pid == 0) {
			playcompleted = false;
			Toast.makeText(PlayerService.this, "您播放的是第一个相声", Toast.LENGTH_SHORT).show();
		} else {
			pid--;
			initMediaSource(getAudioPath(pid));
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					System.out.println("=======prepared成功======");
					Play();
				}
			});
		}
	}

	private void playNext() {
		// At the last index of the selected list no new source is loaded.
		if ((listType == 0 && lsservice.size() == pid + 1) || (listType == 1 && lscc.size() == pid + 1)) {
			playcompleted = false;
			Toast.makeText(PlayerService.this, "您播放的是最后一个相声", Toast.LENGTH_SHORT).show();
		} else {
			pid++;
			initMediaSource(getAudioPath(pid));
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					System.out.println("=======prepared成功======");
					Play();
				}
			});
		}
	}

	/**
	 * Toggles playback: pauses if playing, otherwise starts and begins the progress loop. Does
	 * nothing before a player exists.
	 */
	public void Play() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				System.out.println("暂停播放");
			} else {
				preparing = false;
				mediaPlayer.start();
				System.out.println("开始播放");
				playcompleted = false;
				// Sends state, name, total and position once per second until playcompleted is
				// set, its player is replaced or released, or a later start begins another loop.
				final MediaPlayer player = mediaPlayer;
				final int loop = ++loops;
				new Thread() {
					public void run() {
						while (!playcompleted && player == mediaPlayer && loop == loops) {
							// 1.发送当前总时间与当前进度时间
							// 2.总进度---广播
							Intent broad = new Intent();
							
							if(player.isPlaying()){
								state=true;
							}else{
								state=false;
							}
							broad.putExtra("state",state);
							if (listType == 0) {
								broad.putExtra("name", lsservice.get(pid).getName());
								broad.putExtra("sp", lsservice.get(pid).getSpecialid());
							} else if (listType == 1) {
								broad.putExtra("name", lscc.get(pid).getName());
								// The lscc special id is a string and is parsed here; a
								// non-numeric value throws and ends this loop.
								broad.putExtra("sp", Integer.parseInt(lscc.get(pid).getSpecialid()));
							}
							broad.putExtra("total", player.getDuration());
							broad.putExtra("time", player.getCurrentPosition());
							broad.setAction("com.service。player");
							sendBroadcast(broad);

							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
				}.start();

				// Completion stops the progress loop first, then advances to the next item.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						playcompleted = true;
						playNext();
					}
				});

				// 播放遇到线程异常，无法继续播放
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// 释放当前出线异常的MediaPlayer，新建一个MediaPlayer，加载进上一次的路径

						System.out.println("mediaPlayer===Error");
						// Releases the failed player and reloads the same pid into a new one.
						if (mediaPlayer != null) {
							mediaPlayer.release();
							mediaPlayer = null;
						}
						initMediaSource(getAudioPath(pid));
						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								System.out.println("=======prepared成功======");
								Play();
							}
						});
						// Returning true marks the error handled, so the completion listener does
						// not also skip to the next item.
						return true;
					}
				});
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(listener,
				PhoneStateListener.LISTEN_NONE);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Ends any running progress loop.
		playcompleted = true;
	}

	/**
	 * Always replaces the existing player; playback starts only when the caller's prepared
	 * listener calls Play().
	 */
	public void initMediaSource(String path) {
		Uri uri = Uri.parse(path);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// A source that fails while preparing ends the buffering state, so the controls take the
		// next request instead of refusing every one. Play() sets its own listener once started.
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				preparing = false;
				return true;
			}
		});
		try {
			mediaPlayer.setDataSource(getApplicationContext(), uri);
			// Set only after setDataSource succeeds; Play() clears it when playback starts, and
			// the error listener above when preparing fails.
			preparing = true;
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//得到url地址
	public String getAudioPath(int id) {
		String path = "";
		// lsservice URLs are appended to the media host, while lscc URLs are used as stored.
		if (listType == 0) {
			path = "http://media.example:9900" + lsservice.get(id).getUrl();
		} else if (listType == 1) {
			path = lscc.get(id).getUrl();
		}
		return path;
	}

	class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:// 无触发
				// Resumes only if ringing paused playback, so an idle state alone never starts it.
				if (phone) {
					Play();
					phone = false;
				}
				break;

			case TelephonyManager.CALL_STATE_RINGING:// 来电
				// Play() toggles, so it is called only while playing: a ringing call pauses playback
				// and never starts it.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					Play();
					phone = true;
				}
				break;

			default:
				break;
			}
		}

	}

}
