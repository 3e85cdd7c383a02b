/*
 * Shows a list of users with a full name, a username, a circular avatar and a checkbox, and keeps
 * a list of selected users so check marks survive scrolling and view recycling. In the default
 * multi-select mode, a tap on a row toggles its checkbox, adds or removes the user from
 * selectedUsers, and reports the change to the listener. In single-select mode, a tap only reports
 * the username. Users are matched by id, not by object, in every selection check, and each setter
 * that replaces data redraws every row.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.List;

public class AdapterPeople extends RecyclerView.Adapter<ViewHolderSelectPeopleCell> {

    private final String TAG = AdapterPeople.class.getSimpleName();
    private Context context;
    private List<User> users;
    private PeopleListener listener;
    /**
     * When true, a row tap only sends the username through onUsernameTapped and leaves the
     * checkbox and the selection untouched; it is false until set, so rows toggle selection by
     * default.
     */
    private boolean singleSelectMode;
    //store each selected items so when we scroll they stay selected.
    private ArrayList<User> selectedUsers;

    /**
     * Callbacks fired from row taps; each call is skipped while no listener is set, and the
     * constructor sets none.
     */
    public interface PeopleListener {
        void ignoreNextTextChange();
        void onUsernameTapped(String username);
        void onUserChecked(User user);
        void onUserUnchecked(User user);
    }

    /**
     * Keeps the given lists themselves, not copies, so changes made here show up in the caller's
     * selectedUsers list and the other way round.
     */
    public AdapterPeople(@NonNull List<User> users, @NonNull ArrayList<User> selectedUsers, @NonNull Context context) {
        this.users = users;
        this.context = context;
        this.selectedUsers = selectedUsers;
    }

    public void setUsers(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * Only takes the user out of the selection, matched by id; the displayed users list is left as
     * is, so the row stays visible with its box unchecked after the rebind.
     */
    public void removeUser(User user) {
        deselectUser(user);
        notifyDataSetChanged();
    }

    public void setSelectedUsers(ArrayList<User> selectedUsers) {
        this.selectedUsers = selectedUsers;
        notifyDataSetChanged();
    }

    public void setSingleSelectMode(boolean singleSelectMode) {
        this.singleSelectMode = singleSelectMode;
    }

    public ArrayList<User> getSelectedUsers() {
        return selectedUsers;
    }

    public void setListener(PeopleListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolderSelectPeopleCell onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_view_people, parent, false);
        return new ViewHolderSelectPeopleCell(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderSelectPeopleCell holder, int position) {
        final User user = users.get(position);
        holder.fullNameText.setText(user.getFullName());
        holder.userNameText.setText(user.getUsername());
        // Recycled holders still carry the last row's check state, so it is reset from
        // selectedUsers on every bind.
        holder.checkBox.setChecked(isSelected(user));

        // Loads the avatar centre-cropped and wraps the bitmap in a circular drawable before
        // showing it; the placeholder icon shows until the load finishes.
        Glide.with(context)
                .load(user.getProfilePictureUrl())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ico_avatar_34)
                .into(new BitmapImageViewTarget(holder.circleImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.circleImage.setImageDrawable(circularBitmapDrawable);
                    }
                });

        holder.cellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!singleSelectMode) {
                    // Called before the checkbox toggles, so the listener can skip the text change
                    // this tap is about to cause.
                    if (listener != null) listener.ignoreNextTextChange();
                    // performClick flips the checkbox, so the isChecked read below sees the new
                    // state, and the selection list is brought in line with it.
                    holder.checkBox.performClick();

                    if (holder.checkBox.isChecked()) {
                        Log.d(TAG, "checked");
                        // The id check stops a user from being added twice when the list and the
                        // box already agree.
                        if (!isSelected(user)) {
                            selectedUsers.add(user);
                            if (listener != null) listener.onUserChecked(user);
                        }
                    } else {
                        Log.d(TAG, "unChecked");
                        if (isSelected(user)) {
                            deselectUser(user);
                            if (listener != null) listener.onUserUnchecked(user);
                        }
                    }

                } else {
                    if (listener != null) listener.onUsernameTapped(user.getUsername());
                }
            }
        });
    }

    //remove user from the selected collection
    private void deselectUser(User user) {
        // Removes only the first entry with a matching id; the break leaves the loop right after
        // the removal, so iteration does not go on over the changed list.
        for (User selectedUser: selectedUsers) {
            if (selectedUser.getId().equals(user.getId())) {
                selectedUsers.remove(selectedUser);
                break;
            }
        }
    }

    //check if user is in the selected collection
    private boolean isSelected(User user) {
        // Linear scan by id, so a different User instance with the same id counts as selected.
        for (User selectedUser: selectedUsers) {
            if (selectedUser.getId().equals(user.getId())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public int getItemCount() {
        return users.size();
    }
}
