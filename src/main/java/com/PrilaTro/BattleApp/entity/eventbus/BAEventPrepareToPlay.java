/*
 * Carries a music id and a downloading flag; the constructor takes the flag first, then the id,
 * and neither can change afterward.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventPrepareToPlay {
    private boolean isDownloading;

    private String musicId;

    public BAEventPrepareToPlay(boolean isDownload, String musicId) {
        this.isDownloading = isDownload;
        this.musicId = musicId;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public String getMusicId() {
        return musicId;
    }
}
