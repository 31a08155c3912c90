package com.ixnonix.app.adapter;

import android.app.Activity;

import com.ixnonix.app.entity.Media;
import com.ixnonix.app.interfaces.ItemClick;

import java.util.List;

/**
 * Photo grid of a new forum post: the picked photos, then the add tile, as MediaAdapter draws them
 * but with no cap on the count.
 */
public class TakePhotoAdapter extends MediaAdapter {

    public TakePhotoAdapter(Activity activity, List<Media> list, ItemClick itemClick) {
        super(activity, list, itemClick);
        setMaxPhotoCount(-1);
    }
}
