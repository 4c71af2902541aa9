/*
 * Plays the local video whose path arrives in the video_url extra, with standard media controls,
 * and closes itself when playback ends.
 */
package com.talnovex.CleanSpirit.module.video.player;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.talnovex.CleanSpirit.R;

/**
 * 功能:播放本地视频, 路径在extra "video_url"
 */
public class VideoPlayerActivity extends AppCompatActivity {
    public static final String EXTRA_VIDEO_URL = "video_url";
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);
        mVideoView = findViewById(R.id.video_view);
        // The MediaController supplies the play, pause and seek controls over the video.
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setVideoPath(getIntent().getStringExtra(EXTRA_VIDEO_URL));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        // Playback starts as soon as the activity is created.
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing when the activity leaves the foreground stops the video from playing in the
        // background.
        mVideoView.pause();
    }
}
