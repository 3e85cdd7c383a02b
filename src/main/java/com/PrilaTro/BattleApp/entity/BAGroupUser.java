package com.PrilaTro.BattleApp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.PrilaTro.BattleApp.utils.CdnUrlHelper;

/**
 * A user as embedded in group data: members, message senders, inviters and the two sides of a
 * 1v1 group. Parcelable, so screens can pass users and user lists to each other.
 */
public class BAGroupUser implements Parcelable {

    private String id;
    private String name;
    private String username;
    private String profilePictureUrl;

    public BAGroupUser() {
    }

    public BAGroupUser(String id, String username) {
        this.id = id;
        this.username = username;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getProfilePictureUrl() {
        return CdnUrlHelper.toCdnUrl(profilePictureUrl);
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back by position in the Parcel constructor.
        dest.writeStringArray(new String[]{id, name, username, profilePictureUrl});
    }

    public static final Parcelable.Creator<BAGroupUser> CREATOR = new Parcelable.Creator<BAGroupUser>() {
        @Override
        public BAGroupUser createFromParcel(Parcel source) {
            return new BAGroupUser(source);
        }

        @Override
        public BAGroupUser[] newArray(int size) {
            return new BAGroupUser[size];
        }
    };

    private BAGroupUser(Parcel in) {
        String[] data = new String[4];
        in.readStringArray(data);
        id = data[0];
        name = data[1];
        username = data[2];
        profilePictureUrl = data[3];
    }
}
