/*
 * Feeds a grid of picked media with one cell per Media entry, up to a cap, and draws whatever
 * entry sits last in the list as an add-camera tile instead of a photo. getView reuses inflated
 * cells through a Holder kept in the view tag, loads thumbnails with Glide, and marks mp4 entries
 * with a video badge. Tapping a cell's delete area passes its position to the ItemClick callback,
 * which does the removal and any refresh.
 */
package com.ixnonix.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ixnonix.app.R;
import com.ixnonix.app.entity.Media;
import com.ixnonix.app.interfaces.ItemClick;

import java.util.List;

public class MediaAdapter extends BaseAdapter {

	private Activity activity;
	private List<Media> list;
	private ItemClick itemClick;
	/**
	 * Upper bound on the number of cells reported; -1 lifts the cap entirely.
	 */
	private int maxPhotoCount = 3;

	public void setMaxPhotoCount(int maxPhotoCount) {
		this.maxPhotoCount = maxPhotoCount;
	}

	public MediaAdapter(Activity activity, List<Media> list, ItemClick itemClick) {
		super();
		this.list = list;
		this.activity = activity;
		this.itemClick = itemClick;

	}

	@Override
	public int getCount() {
		// With the default cap of 3, a list of 5 reports 3 cells and a list of 2 reports 2; with
		// -1, a list of 5 reports 5.
		if(maxPhotoCount==-1){
			return list.size();
		}
		return list.size() >maxPhotoCount? maxPhotoCount : list.size();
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
		final Media media = list.get(position);

		if (convertView == null) {
			hHolder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_photo2, null);
			hHolder.iv_photo = (ImageView) convertView
					.findViewById(R.id.iv_photo);
			hHolder.iv_vedio = (ImageView) convertView
					.findViewById(R.id.iv_vedio);
			hHolder.iv_delete = (RelativeLayout) convertView
					.findViewById(R.id.iv_delete);
			convertView.setTag(hHolder);
		} else {
			hHolder = (Holder) convertView.getTag();
		}
		// The last entry's photoPath is ignored; it shows the add-camera icon with both overlays
		// hidden.
		if (position == list.size() - 1) {
			Glide.with(activity)
					.load(R.mipmap.icon_add_camera).into(hHolder.iv_photo);
			hHolder.iv_vedio.setVisibility(View.GONE);
			hHolder.iv_delete.setVisibility(View.GONE);
		} else {
			hHolder.iv_delete.setVisibility(View.VISIBLE);
			Glide.with(activity)
					.load(media.photoPath)
					.placeholder(R.mipmap.icon_default)
					.thumbnail(0.5f).into(hHolder.iv_photo);
			// filelastname must be non-null here; any value containing "mp4" shows the video
			// badge.
			if(media.filelastname.contains("mp4")){
				hHolder.iv_vedio.setVisibility(View.VISIBLE);
			}else {
				hHolder.iv_vedio.setVisibility(View.GONE);
			}
		}
		// Set again on every bind because a reused cell may have belonged to another position; the
		// callback receives the position captured in this bind.
		hHolder.iv_delete.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClick.onItemClick(position);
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
