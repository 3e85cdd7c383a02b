/*
 * Shows a list of users, each with a checkbox, and keeps the chosen ones in selectedUsers. Users
 * are matched by getId, not by object identity. A click on a row toggles its checkbox, updates the
 * list and reports the change to an optional SelectionListener. When groupUsers is set, users who
 * are already members get a grey icon and no click handler, and every other user keeps normal
 * selection.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAGroupUser;
import com.PrilaTro.BattleApp.entity.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.List;

public class AdapterGroupCreation extends RecyclerView.Adapter<ViewHolderGroupCreation> {

private final String tag = AdapterGroupCreation.class.getSimpleName();
private List<User> users;
private Context context;
private SelectionListener selectionListener;
/**
 * Starts empty. Entries are added and removed by id through bindSelection and removeSelectedUser,
 * and setSelectedUsers can replace the whole list.
 */
private List<User> selectedUsers = new ArrayList<>();
/**
 * Null means no group filter, so every row is selectable. When set, onBindViewHolder checks each
 * row with isInGroup.
 */
private List<BAGroupUser> groupUsers;

public AdapterGroupCreation(List<User> users, Context context)
{
this.users = users;
this.context = context;
}

/**
 * Does not call notifyDataSetChanged, so the filter only affects rows bound after this call.
 */
public void setGroupUsers(List<BAGroupUser> groupUsers)
{
this.groupUsers = groupUsers;
}

public void setSelectionListener(SelectionListener listener)
{
selectionListener = listener;
}

public void setUsers(List<User> users)
{
this.users = users;
notifyDataSetChanged();
}

/**
 * Removes the matching entry and rebinds every row so its checkbox clears. The listener is not
 * called here.
 */
public void deselectUser(User user)
{
removeSelectedUser(user);
notifyDataSetChanged();
}

public void setSelectedUsers(List<User> users)
{
this.selectedUsers = users;
notifyDataSetChanged();
}

@Override
public ViewHolderGroupCreation onCreateViewHolder(ViewGroup viewGroup, int i)
{
View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_list_view_people, viewGroup, false);
ViewHolderGroupCreation holder = new ViewHolderGroupCreation(v);
return holder;
}

@Override
public void onBindViewHolder(final ViewHolderGroupCreation holder, int i)
{
final User user = users.get(i);
holder.fullNameText.setText(user.getFullName());
holder.userNameText.setText(user.getUsername());

// Loads the avatar as a bitmap, cropped to the centre, with the placeholder shown while loading.
// The setResource override wraps the bitmap in a circular drawable before it is shown.
Glide.with(context)
.load(user.getProfilePictureUrl())
.asBitmap()
.centerCrop()
.diskCacheStrategy(DiskCacheStrategy.ALL)
.placeholder(R.mipmap.ico_avatar_34)
.into(new BitmapImageViewTarget(holder.avatar)
{
@Override
protected void setResource(Bitmap resource)
{
RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
circularBitmapDrawable.setCircular(true);
holder.avatar.setImageDrawable(circularBitmapDrawable);
}
});

if (groupUsers == null)
bindSelection(holder, user);
else
{
// Users already in the group are shown greyed out and cannot be selected
if (isInGroup(user))
{
holder.checkBox.setButtonDrawable(R.mipmap.ico_checkbox_checked_grey);
// Holders are recycled, so a click handler left over from a selectable user must be cleared here.
holder.cellLayout.setOnClickListener(null);
// The grey icon is set as the button drawable, so the row looks checked while its checked state
// stays false.
holder.checkBox.setChecked(false);
}
else
{
// Restores the normal selector, because a recycled holder may still carry the grey icon of a group
// member.
holder.checkBox.setButtonDrawable(R.drawable.selector_checkbox);
bindSelection(holder, user);
}
}
}

/**
 * Sets the checkbox from the current selection, then makes the whole cell toggle it. The click
 * handler syncs selectedUsers and the listener with the new checked state.
 */
public void bindSelection(final ViewHolderGroupCreation holder, final User user)
{
holder.checkBox.setChecked(isSelected(user));
holder.cellLayout.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
// Runs on every click, before any select or deselect callback.
if (selectionListener != null)
selectionListener.ignoreNextTextChange();

// performClick flips the checkbox, and its new state then decides between adding and removing.
holder.checkBox.performClick();
if (holder.checkBox.isChecked())
{
Log.d(tag, "checked");
// These guards keep duplicate ids out of selectedUsers and skip the callback when the list already
// matches the checkbox.
if (!isSelected(user))
{
selectedUsers.add(user);
if (selectionListener != null)
selectionListener.onUserSelected(user);
}
}
else
{
Log.d(tag, "unChecked");
if (isSelected(user))
{
removeSelectedUser(user);
if (selectionListener != null)
selectionListener.onUserDeselected(user);
}
}
}
});
}

/**
 * Linear scan by id, done for each bound row only while groupUsers is non-null.
 */
private boolean isInGroup(User user)
{
for (BAGroupUser groupUser : groupUsers)
{
if (groupUser.getId().equals(user.getId()))
return true;
}

return false;
}

@Override
public int getItemCount()
{
return users.size();
}

private boolean isSelected(User user)
{
for (User us : selectedUsers)
{
if (us.getId().equals(user.getId()))
return true;
}

return false;
}

/**
 * Removes at most one entry, the first with a matching id. The break right after remove is needed
 * because the for-each would otherwise throw ConcurrentModificationException on its next step.
 */
private void removeSelectedUser(User user)
{
for (User u : selectedUsers)
{
if (u.getId().equals(user.getId()))
{
selectedUsers.remove(u);
break;
}
}
}

/**
 * Called only from bindSelection's click handler. ignoreNextTextChange comes first, then at most
 * one of the other two.
 */
public interface SelectionListener
{
void onUserSelected(User user);

void onUserDeselected(User user);

void ignoreNextTextChange();
}
}
