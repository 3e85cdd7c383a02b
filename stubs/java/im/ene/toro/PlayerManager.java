// Stand-in for Toro 2.2.0's PlayerManager (im.ene.toro2:toro, not served): the adapter side that holds the one player that may play.
package im.ene.toro;

public interface PlayerManager {

    ToroPlayer getPlayer();

    void setPlayer(ToroPlayer player);
}
