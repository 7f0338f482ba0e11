package com.telmevik.android;

import android.media.MediaPlayer;

import com.telmevik.android.models.VideoSegment;

import java.util.List;

/**
 * Plays every segment of the "video_list" extra in turn, the next when one ends, and closes after
 * the last.
 */
public class PlayAllVideoView extends PlaySingleVideoView {

    List<VideoSegment> videoList;
    int currentVideo = 0;

    @Override
    protected void startPlaying() {
        videoList = (List<VideoSegment>) getIntent().getSerializableExtra("video_list");
        playVideo(videoList.get(currentVideo).getVideoUrl());
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        currentVideo++;
        if (currentVideo < videoList.size()) {
            playVideo(videoList.get(currentVideo).getVideoUrl());
        } else {
            finish();
        }
    }
}
