/*
 * Lists one author's Music items with their name and duration, and each row's button starts a
 * Download task for that position. The task copies the file from the media server into chinaCross
 * on external storage. Each time the whole percentage changes, it broadcasts "com.async.percent"
 * and asks the list to redraw, so the downloading row shows per. When the copy ends it saves a
 * ChinaCrossBean whose path and url are both the local file. On any exception it deletes the
 * partial file and saves no row.
 */
package com.raltanix.ChinaCross.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.iring.entity.Music;
import com.raltanix.ChinaCross.R;
import com.raltanix.ChinaCross.bean.ChinaCrossBean;
import com.raltanix.ChinaCross.sqlite.ChinaCrossDAO;
import com.raltanix.ChinaCross.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Lists one author's items; each row downloads its item to chinaCross under external storage.
 */
public class NetAdapter extends BaseAdapter {

	/**
	 * The progress of the running download, as PercentBroadcastReceiver stores it.
	 */
	public static volatile String per = "0%";

	/**
	 * The caller's list, indexed both by row position and by the task's parameter.
	 */
	private List<Music> lsm;
	private LayoutInflater lin;
	private Context ctx;
	/** The row that shows per, -1 before any download. */
	private int downloading = -1;

	public NetAdapter(Context ctx, List<Music> lsm) {
		this.lsm = lsm;
		this.ctx = ctx;
		this.lin = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return lsm.size();
	}

	@Override
	public Object getItem(int position) {
		return lsm.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		ViewHolder vh = null;
		// Recycled rows reuse the views found once and kept in the tag.
		if (view == null) {
			vh = new ViewHolder();
			view = lin.inflate(R.layout.net_list_item, null);
			vh.tvname = (TextView) view.findViewById(R.id.net_item_tvname);
			vh.tvtime = (TextView) view.findViewById(R.id.net_item_tvtime);
			vh.tvdownload = (TextView) view.findViewById(R.id.net_item_tvdownload);
			vh.ibtndownload = (ImageButton) view.findViewById(R.id.net_item_ibtndownload);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		vh.tvname.setText(lsm.get(pos).getName());
		// order holds a duration in ms here; for example, 3000 shows as "0:03".
		vh.tvtime.setText(Utils.toTime(lsm.get(pos).getOrder()));
		// Rows that are not downloading get blank text, so a recycled view does not keep an old
		// percentage.
		vh.tvdownload.setText(pos == downloading ? per : "");
		// A new listener is made on each bind and captures pos, so a recycled button downloads the
		// row it now shows.
		vh.ibtndownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Download().execute(pos);
			}
		});
		return view;
	}

	private class ViewHolder {
		private TextView tvname;
		private TextView tvtime;
		private TextView tvdownload;
		private ImageButton ibtndownload;
	}

	class Download extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			// The row is marked before the first percentage is sent, so the first redraw already
			// shows it.
			downloading = params[0];
			Music music = lsm.get(downloading);
			File dir = new File(Environment.getExternalStorageDirectory(), "chinaCross");
			// The result of mkdirs is not checked, since the folder may already exist.
			dir.mkdirs();
			File file = new File(dir, music.getName());
			try {
				URLConnection c = new URL("http://media.example:9900" + music.getUrl()).openConnection();
				long total = c.getContentLength(), done = 0;
				int last = 0;
				// Sends 0% before the first byte, so the row shows progress at once.
				percent(last);
				InputStream in = c.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[4096];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					// Integer percentages are used, so the broadcast is sent only when the whole
					// value changes. With total 10000, a first 4096-byte read gives 40 and sends
					// "40%"; the next read reaches 8192 and sends "81%".
					if (done * 100 / total != last)
						percent(last = (int) (done * 100 / total));
				}
				// The streams are closed before the row is saved, so the row points at a complete
				// file.
				out.close();
				in.close();
				ChinaCrossBean bean = new ChinaCrossBean();
				bean.setName(music.getName());
				bean.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				bean.setPath(file.getAbsolutePath());
				// url is set to the local path as well, so a player that reads url opens the saved
				// file.
				bean.setUrl(file.getAbsolutePath());
				bean.setTimelongs(Utils.toTime(music.getOrder()));
				bean.setSpecialid(String.valueOf(music.getSpecialid()));
				new ChinaCrossDAO(ctx).save(bean);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed copy leaves neither a partial file nor a row behind.
				file.delete();
			}
			return null;
		}

		private void percent(int p) {
			Intent intent = new Intent("com.async.percent");
			// setPackage limits delivery of the broadcast to receivers in this app.
			intent.setPackage(ctx.getPackageName());
			intent.putExtra("percent", p + "%");
			ctx.sendBroadcast(intent);
			// publishProgress makes onProgressUpdate run on the main thread, where the adapter may
			// be redrawn.
			publishProgress();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			notifyDataSetChanged();
		}
	}
}
