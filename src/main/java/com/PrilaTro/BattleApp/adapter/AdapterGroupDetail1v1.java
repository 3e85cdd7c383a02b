/*
 * Lays out the detail screen of a two-person group using the same row scheme as
 * AdapterGroupDetail, but with fixed slots. Position 0 is one row showing all users together, and
 * position 1 is a header that is always collapsed. Battle rows start at position 2, followed by an
 * optional footer. The header wires only the notification switch and leave, and setGroupName has
 * no effect. Clicks go to the GroupDetailListener taken from the context, and clearData and
 * refreshData show and hide the footer.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAGroupUserWrapper;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.entity.ViewholderGroupDetailSelector;
import com.PrilaTro.BattleApp.interfaces.BAAdapterGroupdetail;
import com.PrilaTro.BattleApp.interfaces.GroupDetailListener;

import java.util.ArrayList;

public class AdapterGroupDetail1v1 extends BAAdapterGroupdetail
{
private final String tag = AdapterGroupDetail1v1.class.getSimpleName();
private ArrayList<BAGroupUserWrapper> users;
private Context context;
private final int viewTypeUser = 1;
private final int viewTypeHeader = 2;
/**
 * The codes match AdapterGroupDetail, and this layout has no separator type.
 */
private final int viewTypeBattle = 4;
private final int viewTypeFooter = 5;
private GroupDetailListener listener;
private LayoutInflater inflater;
private ArrayList<Feed> feeds;
private boolean footerVisible;
private boolean toggleChecked;

public AdapterGroupDetail1v1(Context context, ArrayList<BAGroupUserWrapper> users, boolean toggleChecked)
{
this.context = context;
this.users = users;
this.inflater = LayoutInflater.from(context);
// Throws ClassCastException if the context does not implement GroupDetailListener.
listener = (GroupDetailListener)context;
this.toggleChecked = toggleChecked;
}

/**
 * Left empty because the header bound here never sets a name.
 */
@Override
public void setGroupName(String name)
{
}

@Override
public void setFeeds(ArrayList<Feed> feeds)
{
this.feeds = feeds;
notifyDataSetChanged();
}

@Override
public int getItemViewType(int position)
{
// Example with 4 feeds and the footer shown: 0 is users, 1 is the header and 2 to 5 are battles.
// Position 6 is the footer, because getItemCount is 4 + 2 + 1 = 7.
if (position == 0)
return viewTypeUser;
else if (1 == position)
return viewTypeHeader;
else if (isSelected(position))
return viewTypeFooter;
else
return viewTypeBattle;
}

@Override
public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
{
RecyclerView.ViewHolder holder;
if (viewTypeUser == viewType)
{
View v = inflater.inflate(R.layout.cell_recyclerview_group_detail_1v1, parent, false);
holder = new ViewHolderGroupDetail1v1(v);
}
else if (viewTypeHeader == viewType)
{
View v = inflater.inflate(R.layout.header_group_detail, parent, false);
holder = new ViewHolderGroupDetailHeader(v);
}
else if (viewTypeFooter == viewType)
{
View v = inflater.inflate(R.layout.footer_profile, parent, false);
holder = new ViewHolderFooterOpenBattle(context, v);
}
else
{
View v = inflater.inflate(R.layout.cell_recyclerview_discover, parent, false);
holder = new ViewHolderGroupDetailBattle(v);
}
return holder;
}

@Override
public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
{
if (holder instanceof ViewHolderGroupDetail1v1)
{
final ViewHolderGroupDetail1v1 userHolder = (ViewHolderGroupDetail1v1)holder;
// The whole user list goes to a single holder instead of one row per member.
userHolder.bindUsers(context, users);
}
else if (holder instanceof ViewHolderGroupDetailHeader)
{
final ViewHolderGroupDetailHeader headerHolder = (ViewHolderGroupDetailHeader)holder;
// Restores the last recorded switch state before the new listener below is attached.
headerHolder.notificationSwitch.setChecked(toggleChecked);
headerHolder.notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
{
@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
{
if (listener != null)
listener.onNotificationToggle(isChecked);

toggleChecked = isChecked;
}
});
headerHolder.leaveLayout.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
if (listener != null)
listener.onLeaveClick();
}
});
// Collapsed regardless of the caller, unlike AdapterGroupDetail, which uses its headerEnabled
// flag.
headerHolder.setHeaderCollapsed(true);
}
else if (holder instanceof ViewholderGroupDetailSelector)
{
ViewholderGroupDetailSelector headerHolder = (ViewholderGroupDetailSelector)holder;
headerHolder.layoutTimeLine.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View view)
{
if (listener != null)
listener.onTimeLineClick();
}
});

headerHolder.layoutFavorite.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View view)
{
if (listener != null)
listener.onFavoriteClick();
}
});
}
else if (holder instanceof ViewHolderGroupDetailBattle)
{
final ViewHolderGroupDetailBattle battleHolder = (ViewHolderGroupDetailBattle)holder;
battleHolder.bind(feeds.get(battleIndex(position)));
battleHolder.container.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
if (listener != null)
{
Log.d(tag, "position:" + battleIndex(position));
// Publishes the full feeds list, so the index passed to onBattleClick points into
// MyApplication.feeds.
MyApplication.feeds = feeds;
listener.onBattleClick(battleIndex(position), battleHolder.container, true);
}
}
});
}
else if (holder instanceof ViewHolderFooterOpenBattle)
{
Log.d(tag, "on bind footer");
final ViewHolderFooterOpenBattle footerHolder = (ViewHolderFooterOpenBattle)holder;
footerHolder.applyColors();
}
}

@Override
public int getItemCount()
{
// With no users, no rows are shown, not even the users row or the header.
if (users == null || users.size() == 0)
return 0;

// Only the users row and the header until feeds are set.
if (feeds == null)
return 2;

int count = feeds.size() + 2;
if (footerVisible)
count += 1;

return count;
}

@Override
public void clearData()
{
footerVisible = true;
notifyDataSetChanged();
}

@Override
public void refreshData()
{
footerVisible = false;
notifyDataSetChanged();
}

@Override
public boolean isSelected(int position)
{
// True only for the last row while footerVisible is set, and getItemViewType uses it to pick the
// footer type.
return footerVisible && position == getItemCount() - 1;
}

@Override
public boolean canExpand(int position)
{
// True from position 3, meaning battles after the first one plus the footer when it is shown.
return position > 2;
}

@Override
public boolean isVisibleAt(int position)
{
// Only the combined users row.
return position == 0;
}

@Override
public boolean isEditable(int position)
{
// Only the header row.
return position == 1;
}

// Battles start after the users row and the header
private int battleIndex(int position)
{
// Example: position 2 gives feeds.get(0) and position 5 gives feeds.get(3). Positions 0 and 1 are
// clamped to 0.
int index = position - 2;
if (index < 0)
index = 0;

return index;
}
}
