/*
 * Lays out a group's detail screen in one RecyclerView: one row per member, then a header row,
 * then one row per battle feed, then an optional footer. getItemViewType and getItemCount derive
 * every row from the sizes of users and feeds, and battleIndex turns a position into a feed index.
 * Clicks are forwarded to the GroupDetailListener, which is the context cast in the constructor.
 * clearData shows the footer and refreshData hides it, and neither one changes the lists. While
 * users is null or empty the list has no rows at all.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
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
import com.PrilaTro.BattleApp.utils.UserPreferences;

import java.util.ArrayList;

public class AdapterGroupDetail extends BAAdapterGroupdetail
{
private final String tag = AdapterGroupDetail.class.getSimpleName();
private ArrayList<BAGroupUserWrapper> users;

private Context context;
/**
 * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
 */
private final int viewTypeUser = 1;
private final int viewTypeHeader = 2;
private final int viewTypeSeparator = 3;
private final int viewTypeBattle = 4;
private final int viewTypeFooter = 5;
/**
 * Passed to setHeaderCollapsed every time the header is bound.
 */
private boolean headerEnabled;
private GroupDetailListener listener;
private LayoutInflater inflater;
private UserPreferences helper;
/**
 * Holds the switch's latest state. It is updated by the switch listener, so a later rebind of the
 * header shows what the user last chose.
 */
private boolean toggleChecked;
private ArrayList<Feed> feeds;
/**
 * Set by clearData and cleared by refreshData. When true, one extra row is appended after the
 * battles.
 */
private boolean footerVisible;
private String title;

public AdapterGroupDetail(Context context, ArrayList<BAGroupUserWrapper> users, boolean headerEnabled, boolean toggleChecked)
{
this.context = context;
// Throws ClassCastException if the context does not implement GroupDetailListener.
listener = (GroupDetailListener)context;
this.users = users;
inflater = LayoutInflater.from(context);
helper = new UserPreferences(context);
this.toggleChecked = toggleChecked;
this.headerEnabled = headerEnabled;
}

@Override
public void setFeeds(ArrayList<Feed> feeds)
{
this.feeds = feeds;
notifyDataSetChanged();
}

@Override
public void setGroupName(String name)
{
// Does not notify, so the new title appears on the next bind of the header.
title = name;
}

// Member rows come first, then the header, then the battles and an optional footer
@Override
public int getItemViewType(int position)
{
// Example with 3 users, 5 feeds and the footer shown: positions 0 to 2 are users, 3 is the header
// and 4 to 8 are battles. Position 9 is the footer, because getItemCount is 3 + 1 + 5 + 1 = 10 and
// isSelected(9) is true.
if (position < users.size())
return viewTypeUser;
else if (position == users.size())
return viewTypeHeader;
else if (isSelected(position))
{
Log.d(tag, "is footer:true");
return viewTypeFooter;
}
else
return viewTypeBattle;
}

@Override
public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
{
RecyclerView.ViewHolder holder;
if (viewTypeUser == viewType)
{
View v = inflater.inflate(R.layout.cell_recyclerview_group_detail, parent, false);
holder = new ViewHolderGroupDetailUser(v);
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
if (holder instanceof ViewHolderGroupDetailUser)
{
ViewHolderGroupDetailUser userHolder = (ViewHolderGroupDetailUser)holder;
// Listeners are set again on every bind, so recycled holders always call through this adapter's
// current listener.
userHolder.bind(context, users.get(position));
userHolder.addView.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
if (listener != null)
listener.onAddClick();
}
});

userHolder.viewAllText.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
if (listener != null)
listener.onViewAllClick();
}
});
}
else if (holder instanceof ViewHolderGroupDetailHeader)
{
final ViewHolderGroupDetailHeader headerHolder = (ViewHolderGroupDetailHeader)holder;
headerHolder.nameLayout.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
if (listener != null)
listener.onNameClick();
}
});
headerHolder.qrLayout.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
if (listener != null)
listener.onQrClick();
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
// Applied before the new listener below is attached, and restores the state kept in toggleChecked.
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
headerHolder.setHeaderCollapsed(headerEnabled);
headerHolder.nameText.setText(title);
// A name that wraps onto more than one line is aligned left, and a single line is aligned right.
headerHolder.nameText.setGravity(headerHolder.nameText.getLineCount() > 1 ? Gravity.LEFT : Gravity.RIGHT);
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
// With 3 users, position 5 gives battleIndex 5 - 4 = 1, so it shows feeds.get(1).
battleHolder.bind(feeds.get(battleIndex(position)));
battleHolder.container.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
if (listener != null)
{
Log.d(tag, "position:" + battleIndex(position));
// Publishes a one-element list holding only the clicked feed through the static
// MyApplication.feeds, then reports the click with the battle index.
ArrayList<Feed> clickFeeds = new ArrayList<>();
clickFeeds.add(feeds.get(battleIndex(position)));
MyApplication.feeds = clickFeeds;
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
// With no members, no rows are shown even if feeds are loaded.
if (users == null || users.size() == 0)
return 0;

// Before any feeds arrive, only the member rows and the header are counted.
if (feeds == null)
return users.size() + 1;

int count = users.size() + 1 + feeds.size();
if (footerVisible)
count += 1;

return count;
}

// Maps an adapter position to an index into the battle feeds
private int battleIndex(int position)
{
// Negative results for member and header positions are clamped to 0. Example with 3 users:
// position 4 gives 0.
int index = position - (users.size() + 1);
if (index < 0)
index = 0;

return index;
}

@Override
public boolean canExpand(int position)
{
// True from the second battle row onward, including the footer when it is shown. With 3 users this
// means position 5 and above.
return position > users.size() + 1;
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
// getItemViewType uses this check to pick the footer type, and it is only true for the last row
// while footerVisible is set.
return footerVisible && position == getItemCount() - 1;
}

@Override
public boolean isVisibleAt(int position)
{
// True only for member rows.
return position <= users.size() - 1;
}

@Override
public boolean isEditable(int position)
{
// True only for the header row.
return position == users.size();
}
}
