/*
 * Shows a list of Media records in a grid and opens a viewer when an item is tapped. The
 * constructor binds the adapter to the shared mediaList, so queryMedias only has to append rows
 * and notify the adapter. A tapped item whose suffix contains "mp4" opens the video player with
 * its path. One containing "png" opens the photo viewer with the paths of all png items and the
 * tapped item's index among them.
 */
package com.ixnonix.app.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ixnonix.app.activity.PlayVideoActivity;
import com.ixnonix.app.activity.ShowPhotoActivity;
import com.ixnonix.app.adapter.ShowMediaAdapter;
import com.ixnonix.app.entity.Media;
import com.ixnonix.app.sqlite.DataBaseUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowMediaManager {
    private Activity mActivity;
    private ShowMediaAdapter mediaAdapter;
    /**
     * The adapter renders this same list, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private List<Media> mediaList = new ArrayList<>();
    private GridView myGridView;

    public ShowMediaManager(final Activity activity, GridView gridView) {
        this.mActivity = activity;
        this.myGridView = gridView;
        mediaAdapter = new ShowMediaAdapter(mActivity, mediaList);
        gridView.setAdapter(mediaAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent it = new Intent();
                // arg2 is the tapped position in mediaList. The suffix tests are substring checks,
                // and "mp4" is tried first.
                if (mediaList.get(arg2).filelastname.contains("mp4")) {
                    it.putExtra("videoUrl", mediaList.get(arg2).photoPath);
                    it.setClass(mActivity, PlayVideoActivity.class);
                } else if (mediaList.get(arg2).filelastname.contains("png")) {
                    // The index is counted within the filtered png list, not within mediaList. For
                    // example, with the grid [png A, mp4 B, png C] and a tap on C (arg2 = 2), imgs
                    // becomes [A, C] and currentPosition is 1.
                    int position = 0;
                    List<String> imgs = new ArrayList<String>();
                    for (int i = 0; i < mediaList.size(); i++) {
                        Media media = mediaList.get(i);
                        if (media.filelastname.contains("png")) {
                            if (media.primaryId.equals(mediaList.get(arg2).primaryId)) {
                                // This is read before the path is added, so imgs.size() is the
                                // index that path is about to take.
                                position = imgs.size();
                                it.putExtra("currentPosition", position);
                            }
                            imgs.add(media.photoPath);
                        }
                    }
                    Bundle b = new Bundle();
                    // The cast relies on imgs being an ArrayList, which implements Serializable.
                    b.putSerializable("list", (Serializable) imgs);
                    it.putExtras(b);
                    it.setClass(mActivity, ShowPhotoActivity.class);
                }
                mActivity.startActivity(it);
            }
        });
    }

    /**
     * Loads the media for disease_field_value and hides mediaLayout when at least one result comes
     * back. Results are appended to the entries already shown rather than replacing them, so
     * repeating a query shows its rows twice.
     */
    public void queryMedias(int len, String disease_field_value,
                            LinearLayout mediaLayout) {
        DataBaseUtil bUtil = new DataBaseUtil();
        ArrayList<Media> media = bUtil.queryMedias(disease_field_value);
        if (media.size() > 0)
            mediaLayout.setVisibility(View.GONE);
        // The results are already held in memory, so the database can be closed before they are
        // added to the grid.
        bUtil.close();
        mediaList.addAll(media);
        mediaAdapter.notifyDataSetChanged();
    }
}
