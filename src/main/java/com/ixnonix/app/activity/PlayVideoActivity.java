/*
 * Plays one video passed in the launching intent as a serializable Video extra, in a VideoView
 * with standard media controls. The loading spinner is hidden once playback is prepared or fails;
 * imgUrl falls back to the video URL when the Video has no image URL.
 */
package com.ixnonix.app.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.entity.Video;

public class PlayVideoActivity extends BaseActivity {
    private ProgressBar loadingImg;
    private VideoView videoView;
    private Video video;
    private String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        // The intent must carry a Video under this key; without one, the next line throws.
        video = (Video) getIntent().getSerializableExtra("Video");
        if (video.imgUrl != null && video.imgUrl != "") {
            imgUrl = video.imgUrl;
        } else {
            imgUrl = video.videoUrl;
        }
        initView();
    }

    private void initView() {
        initTileView(video.name);
        loadingImg = (ProgressBar) findViewById(R.id.progress);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        Uri uri = Uri.parse(video.videoUrl);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loadingImg.setVisibility(View.GONE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loadingImg.setVisibility(View.GONE);
                // Returning false lets VideoView run its default error handling, which informs the
                // user of the error.
                return false;
            }
        });
    }

}
