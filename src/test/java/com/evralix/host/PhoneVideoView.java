/*
 * Plays VideoView sources through a Robolectric MediaPlayer made for each path. setVideoPath
 * builds the player and prepares it asynchronously. Calls made before it is prepared are kept in
 * playWhenPrepared and seekWhenPrepared and applied from the onPrepared listener. stopPlayback
 * releases the player and resets the flags, so prepared is true only while a live player exists.
 */
package com.evralix.host;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * The phone's VideoView (named in robolectric.properties): as on a phone it plays the file path or
 * address it is given through a MediaPlayer (Robolectric's, told by mediaInfo how long the video
 * is): the app hears onPrepared, the position moves with the clock while playing, pause and seek
 * act on it, and onCompletion comes at the end. Robolectric's own VideoView only records the calls.
 */
@Implements(VideoView.class)
public class PhoneVideoView extends ShadowVideoView {
    private MediaPlayer player;
    private boolean prepared;
    private boolean playWhenPrepared;
    private int seekWhenPrepared;

    /**
     * What the phone's media player finds in a source (AppDriver hands it to Robolectric's): a video
     * as long as its MP4 header says (read as PhoneMediaRetriever reads it), its first frame drawn
     * as it starts; any other sound a second.
     */
    public static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        // This retriever is the one PhoneMediaRetriever shadows, so the duration comes from the
        // file's mvhd box.
        MediaMetadataRetriever header = new MediaMetadataRetriever();
        header.setDataSource((String) ReflectionHelpers.getField(source, "dataSource"));
        String ms = header.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // A source with no duration found, because it is not an MP4 or can't be read, plays as
        // 1000 ms with nothing scheduled.
        if (ms == null) return new ShadowMediaPlayer.MediaInfo(1000, 0);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Integer.parseInt(ms), 0);
        // Rendering start is reported 1 ms into playback, as the first frame drawn.
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        return info;
    }

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        // Releases any player from an earlier path, and with it the prepared and play-request
        // flags.
        stopPlayback();
        super.setVideoPath(path);
        seekWhenPrepared = 0;
        player = new MediaPlayer();
        // The app's listener hears onPrepared first. Then a seek asked for meanwhile is applied,
        // and playback starts if start was called before preparing finished.
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (getOnPreparedListener() != null) getOnPreparedListener().onPrepared(mp);
            if (seekWhenPrepared != 0) seekTo(seekWhenPrepared);
            if (playWhenPrepared) mp.start();
        });
        player.setOnCompletionListener(mp -> {
            playWhenPrepared = false;
            if (getOnCompletionListener() != null) getOnCompletionListener().onCompletion(mp);
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            // A source the player can't take goes to the app's error listener as an unknown error
            // instead of throwing.
            if (getOnErrorListener() != null) getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        // Before preparing, only the request is kept, and the onPrepared listener starts the
        // player later.
        playWhenPrepared = true;
        if (prepared) player.start();
    }

    @Implementation
    @Override
    protected void pause() {
        super.pause();
        playWhenPrepared = false;
        // A player that isn't prepared or playing is left alone. The cleared request still keeps
        // onPrepared from starting it.
        if (prepared && player.isPlaying()) player.pause();
    }

    @Implementation
    @Override
    protected void seekTo(int msec) {
        super.seekTo(msec);
        // Before preparing, the position is kept for onPrepared, where 0 means no seek. Once
        // prepared, it goes straight to the player and nothing stays pending.
        seekWhenPrepared = prepared ? 0 : msec;
        if (prepared) player.seekTo(msec);
    }

    @Implementation
    @Override
    protected void stopPlayback() {
        super.stopPlayback();
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        prepared = false;
        playWhenPrepared = false;
    }

    @Implementation
    @Override
    protected boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Implementation
    @Override
    protected int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Implementation
    @Override
    protected int getDuration() {
        return prepared ? player.getDuration() : -1;
    }
}
