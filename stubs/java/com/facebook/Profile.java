// Stand-in for the Facebook SDK 4's Profile: the profile of the identity the stand-in LoginManager mints.
package com.facebook;

import android.net.Uri;

public final class Profile {

    private static Profile currentProfile;

    private final String name;

    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getName() {
        return name;
    }
}
