// Stand-in for Toro 2.2.0's ExtToroAdapter (im.ene.toro2:toro-extended, not served): the feed adapters' base; it adds nothing the app uses to BaseAdapter.
package im.ene.toro.extended;

import im.ene.toro.BaseAdapter;
import im.ene.toro.ToroAdapter;

public abstract class ExtToroAdapter<VH extends ToroAdapter.ViewHolder> extends BaseAdapter<VH> {
}
