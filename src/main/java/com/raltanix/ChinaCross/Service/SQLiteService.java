/*
 * Takes the list held in MainActivity.lsm and measures each item's playing time on a background
 * thread. Meanwhile it stores one database row per item holding only its name, then reads all rows
 * back and prints their ids and names. The timing thread and the saving loop run at the same time
 * and share lss. The durations go into the Music objects, not into the saved rows.
 */
package com.raltanix.ChinaCross.Service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.iring.entity.Music;
import com.raltanix.ChinaCross.MainActivity;
import com.raltanix.ChinaCross.bean.ChinaCrossBean;
import com.raltanix.ChinaCross.sqlite.ChinaCrossDAO;

import java.io.IOException;
import java.util.List;

public class SQLiteService extends Service {

	private List<Music> lss;
	public SQLiteService() {
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("进入SQLiteService");
		// MainActivity.lsm must be set before this service starts; lss refers to that same list,
		// so the durations set later appear in it.
		lss=MainActivity.lsm;
		System.out.println("List-size-----"+lss.size());
		// prepare() blocks until each item loads, so the durations are measured off the main thread.
		new Thread() {
			public void run() {
				getTimes();
			}
		}.start();
		ChinaCrossDAO sqldao=new ChinaCrossDAO(getApplicationContext());
		for(Music music:lss){
			ChinaCrossBean bean=new ChinaCrossBean();
			bean.setName(music.getName());
			sqldao.save(bean);
		}
		List<ChinaCrossBean> ls=(List<ChinaCrossBean>) sqldao.findAll();
		for(ChinaCrossBean music:ls){
			System.out.println(music.getId());
			System.out.println(music.getName());
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void getTimes() {
		// Each item gets its own player, released after the attempt whether or not it loaded, so
		// one failing URL does not stop the rest.
		for(int i=0;i<lss.size();i++){
			Uri uri=Uri.parse("http://media.example:9900"+lss.get(i).getUrl());
			MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(getApplicationContext(), uri);
				mediaPlayer.prepare();
				// The duration in milliseconds is stored in the order field, only once the item is
				// prepared; an item that fails to load keeps its order.
				int dur=mediaPlayer.getDuration();
				lss.get(i).setOrder(dur);
				System.out.println(lss.get(i).getId()+"====="+lss.get(i).getName()+"====="+dur);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			mediaPlayer.release();
		}
	}

}
