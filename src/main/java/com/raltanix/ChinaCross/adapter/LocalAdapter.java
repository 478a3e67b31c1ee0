/*
 * Shows locally stored items as rows of name and playing time, and deletes one after a confirm
 * dialog. A static appear flag switches every row between showing the time and showing a delete
 * icon, and both dialog buttons clear it and refresh. Confirming removes the database row by name,
 * stops playback when that name is the one LocalActivity is playing, and deletes the file. The
 * list entry and the count label change only if that file existed.
 */
package com.raltanix.ChinaCross.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltanix.ChinaCross.LocalActivity;
import com.raltanix.ChinaCross.MainActivity;
import com.raltanix.ChinaCross.R;
import com.raltanix.ChinaCross.Service.PlayerService;
import com.raltanix.ChinaCross.bean.ChinaCrossBean;
import com.raltanix.ChinaCross.sqlite.ChinaCrossDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalAdapter extends BaseAdapter {

	/**
	 * Static, so it is shared by every instance; getView reads it on each bind to choose whether
	 * the icon or the time is visible.
	 */
	public static boolean appear = false;

	private List<ChinaCrossBean> lscc = new ArrayList<ChinaCrossBean>();
	private String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	private LayoutInflater lin;
	private Context ctx;

	public LocalAdapter(Context ctx, List<ChinaCrossBean> lscc) {
		// The caller's list is kept by reference, so removing an entry on delete also changes that
		// list.
		this.lscc = lscc;
		this.ctx = ctx;
		this.lin = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return lscc.size();
	}

	@Override
	public Object getItem(int position) {
		return lscc.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		// Rows are recycled: a new row is inflated and its views cached in a ViewHolder only when
		// no old view is given.
		ViewHolder vh = null;
		if (view == null) {
			vh = new ViewHolder();
			view = lin.inflate(R.layout.local_list_item, null);
			vh.ivdel = (ImageView) view.findViewById(R.id.local_item_ibtndel);
			vh.tvname = (TextView) view.findViewById(R.id.local_item_tvname);
			vh.tvtime = (TextView) view.findViewById(R.id.local_item_tvtime);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		
		vh.tvname.setText(lscc.get(pos).getName());// 名字
		vh.tvtime.setText(lscc.get(pos).getTimelongs());
		System.out.println("本地时常adapter" + lscc.get(pos).getTimelongs());
		//删除
		vh.ivdel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// pos is the position captured when this row was last bound. A new listener is set
				// on each bind, so a recycled row acts on its current item.
				System.out.println("已经进入到了删除方法！！！！！！！！！");
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("提示");
				builder.setMessage("确认是否删除《" + lscc.get(pos).getName() + "》?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.out.println("要删除的id为" + lscc.get(pos).getName());
						// The file is chinaCross/<name> under external storage; the same name is
						// the key passed to delByName.
						File file = new File(path + "/chinaCross/" + lscc.get(pos).getName());
						ChinaCrossDAO dao =new ChinaCrossDAO(ctx);
						System.out.println("要删除的id为"+lscc.get(pos).getName());
						dao.delByName(lscc.get(pos).getName());
						//删除播放
						if (lscc.get(pos).getName().equals(LocalActivity.name)) {
							// Playback stops only when the deleted name matches
							// LocalActivity.name; both activities' initplayer are then called.
							Intent intent = new Intent(ctx, PlayerService.class);
							ctx.stopService(intent);
							LocalActivity.initplayer();
							MainActivity.initplayer();
						}
						if (file.exists()) {
							file.delete();
							// Reached only when the file existed; the label then shows the new
							// size, so four items become 本地(3).
							lscc.remove(pos);
							LocalActivity.tvnum.setText("本地(" + lscc.size() + ")");
							notifyDataSetChanged();
							appear = false;
							
						}
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						notifyDataSetChanged();
						appear = false;
					}
				});
				builder.show();

			}
		});
		if (appear) {
			vh.ivdel.setVisibility(View.VISIBLE);
			vh.tvtime.setVisibility(View.GONE);
		} else {
			vh.ivdel.setVisibility(View.GONE);
			vh.tvtime.setVisibility(View.VISIBLE);
		}

		return view;
	}

	private class ViewHolder {
		private ImageView ivdel;
		private TextView tvname;
		private TextView tvtime;
	}

}
