/*
 * Plays one video in a VideoView with playback controls. onCreate registers this activity as the
 * completion listener before calling startPlaying, a hook that PlayAllVideoView overrides to walk
 * a list through the same playVideo and onCompletion.
 */
package com.telmevik.android;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the "video_url" extra, a web address or a file path, and closes when it ends.
 */
public class PlaySingleVideoView extends ActionBarActivity implements MediaPlayer.OnCompletionListener {

    protected VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(this);
        startPlaying();
    }

    protected void startPlaying() {
        playVideo(getIntent().getStringExtra("video_url"));
    }

    protected void playVideo(String videoUrl) {
        // Uri.parse accepts both a web address and a plain file path, which becomes a Uri without
        // a scheme.
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        finish();
    }
}
