/*
 * Plays the video with an ExoPlayer created in onStart and released in onStop, so a player exists
 * only while the screen is visible. The position field carries the playback position from one
 * player to the next and, through the saved state, across recreation.
 */
package com.zallenor.asuswebstorage.view.component;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zallenor.asuswebstorage.view.base.BaseActivity;

/**
 * Full-screen player for the video address given as the intent's data. The position is kept
 * while the screen is stopped or rotated.
 */
public class VideoPlayerActivity extends BaseActivity {
    private static final String KEY_POSITION = "position";

    private PlayerView playerView;
    private SimpleExoPlayer player;
    private long position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a video address there is nothing to play, so the screen closes at once.
        if (getIntent().getData() == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // Milliseconds saved by onSaveInstanceState; playback resumes from here in onStart.
            position = savedInstanceState.getLong(KEY_POSITION);
        }
        playerView = new PlayerView(this);
        playerView.setBackgroundColor(Color.BLACK);
        setContentView(playerView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri uri = getIntent().getData();
        if (uri == null) {
            return;
        }
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // The second argument is the start position in milliseconds, 0 on a fresh launch.
        player.setMediaItem(MediaItem.fromUri(uri), position);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            // Read before release, because the position is not available once the player is gone.
            position = player.getCurrentPosition();
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The player may still be live when the state is saved, so its current position is used;
        // otherwise the value stored in onStop is used.
        outState.putLong(KEY_POSITION, player != null ? player.getCurrentPosition() : position);
    }
}
