// Stand-in for Toro 2.2.0's ToroPlayer (im.ene.toro2:toro, not served): a list cell that can play, as Toro and the cells use it.
package im.ene.toro;

public interface ToroPlayer {

    void preparePlayer(boolean playWhenReady);

    void releasePlayer();

    void pause();

    void seekTo(long positionMs);

    boolean isPlaying();

    /** In milliseconds, or -1 while unknown. */
    long getDuration();

    /** In milliseconds, or -1 without a player. */
    long getCurrentPosition();

    /** The share of the player's area on screen, from 0 to 1. */
    float visibleAreaOffset();

    boolean wantsToPlay();

    String getMediaId();

    void onVideoPreparing();

    void onPlaybackStarted();

    void onPlaybackPaused();

    void onPlaybackCompleted();

    /** Toro chose this player after the list settled and made it the manager's player. */
    void onSettled(PlayerManager manager);
}
