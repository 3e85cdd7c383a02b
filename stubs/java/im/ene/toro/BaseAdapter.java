// Stand-in for Toro 2.2.0's BaseAdapter (im.ene.toro2:toro, not served): a ToroAdapter that is its list's PlayerManager.
package im.ene.toro;

public abstract class BaseAdapter<VH extends ToroAdapter.ViewHolder> extends ToroAdapter<VH> implements PlayerManager {

    private ToroPlayer player;

    @Override
    public ToroPlayer getPlayer() {
        return player;
    }

    /** Only one cell plays at a time: a playing cell that is replaced is paused. */
    @Override
    public void setPlayer(ToroPlayer player) {
        if (this.player != null && this.player != player && this.player.isPlaying()) {
            this.player.pause();
        }
        this.player = player;
    }
}
