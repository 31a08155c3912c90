/*
 * Shows a read-only grid of image paths or URLs, one cell per string, using the same cell layout
 * as the editable media grid. The delete and video overlays are always hidden, and tapping any
 * cell opens ShowPhotoActivity with the whole list and the tapped position.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ixnonix.app.R;
import com.ixnonix.app.activity.ShowPhotoActivity;

import java.util.ArrayList;

public class MediaShowAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<String> list;

	public MediaShowAdapter(Activity activity, ArrayList<String> list) {
		super();
		this.list = list;
		this.activity = activity;

	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int p) {
		return list.get(p);
	}

	@Override
	public long getItemId(int p) {
		return p;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup arg2) {
		Holder hHolder;
		String media = list.get(position);

		if (convertView == null) {
			hHolder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_photo2, null);
			hHolder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			hHolder.iv_vedio = (ImageView) convertView .findViewById(R.id.iv_vedio);
			hHolder.iv_delete = (RelativeLayout) convertView.findViewById(R.id.iv_delete);
			convertView.setTag(hHolder);
		} else {
			hHolder = (Holder) convertView.getTag();
		}
		// Each string goes straight to Glide as the image source, with a default image shown while
		// it loads.
		Glide.with(activity).load(media).placeholder(R.mipmap.icon_default_image).into(hHolder.iv_photo);
		hHolder.iv_vedio.setVisibility(View.GONE);
		hHolder.iv_delete.setVisibility(View.GONE);
		// The listener is replaced on each bind, so a recycled cell always opens at the position
		// it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The complete ArrayList goes under "list", which works because ArrayList is
				// Serializable, so the viewer can page across every image starting from
				// currentPosition.
				bundle.putSerializable("list", list);

				intent.putExtras(bundle);
				intent.setClass(activity,ShowPhotoActivity.class);
				intent.putExtra("currentPosition", position);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	private class Holder {
		ImageView iv_photo;
		ImageView iv_vedio;
		RelativeLayout iv_delete;
	}

}
