/*
 * Feeds a Gallery with 120-by-120 stretched images taken from an array of drawable ids, repeating
 * them without end.
 */
package com.raltanix.ChinaCross.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class GalleryAdapter extends BaseAdapter {
	Context con;
	int[] Address_small;
	public GalleryAdapter(Context con,int[] Address_small){
		this.con=con;
		this.Address_small=Address_small;
	}

	
	@Override
	public int getCount() {
		// The near-endless count lets the gallery keep scrolling, and every position wraps by
		// modulo: with 3 images, position 7 shows index 1. The array must not be empty.
		return Integer.MAX_VALUE;	
	}

	@Override
	public Object getItem(int position) {
		return Address_small[position%Address_small.length];

	}

	@Override
	public long getItemId(int position) {
		return position%Address_small.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv=new ImageView(con);
		iv.setLayoutParams(new Gallery.LayoutParams(120,120));
		iv.setImageResource(Address_small[position%Address_small.length]);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		
		return iv;
	}
	
}
