/*
 * Carries an artist id, fixed at construction and exposed only through its getter.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventShowArtistFromSearchBeat {

  private String artistId;

    public BAEventShowArtistFromSearchBeat(String mArtistId) {
        this.artistId = mArtistId;
    }

    public String getArtistId() {
        return artistId;
    }
}
