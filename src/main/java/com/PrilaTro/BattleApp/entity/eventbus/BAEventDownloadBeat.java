/*
 * Reports a beat download by music id; the success flag starts false and changes only through
 * setDownloadSuccess, and the music id can also be replaced.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventDownloadBeat {
    private String musicId;
    private boolean isDownloadSuccess;
    public BAEventDownloadBeat(String musicId){
        this.musicId = musicId;
    }

    public String getMusicId() {
        return musicId;
    }

    public boolean isDownloadSuccess() {
        return isDownloadSuccess;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setDownloadSuccess(boolean downloadSuccess) {
        isDownloadSuccess = downloadSuccess;
    }
}
