/*
 * The playback service interface of the platform music app: the methods the launcher's music
 * player calls.
 */
package com.android.music;

interface IMediaPlaybackService
{
    int getQueuePosition();
    boolean isPlaying();
    long duration();
    long position();
    String getTrackName();
    String getAlbumName();
    long getAlbumId();
    String getArtistName();
    long [] getQueue();
    long getAudioId();
    void setShuffleMode(int shufflemode);
    int getShuffleMode();
    void setRepeatMode(int repeatmode);
    int getRepeatMode();
}
