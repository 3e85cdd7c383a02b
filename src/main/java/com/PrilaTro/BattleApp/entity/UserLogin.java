package com.PrilaTro.BattleApp.entity;

/**
 * The logged-in user as login, sign-up and Facebook login return it: a User plus facebookId.
 * UserPreferences stores it field by field.
 */
public class UserLogin extends User {

    private String facebookId;

    public String getName() {
        return getFullName();
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setId(String id) {
        setIdBySelf(id);
    }

    public void setName(String name) {
        setNameBySelf(name);
    }

    public void setUsername(String username) {
        setUsernameBySelf(username);
    }

    public void setEmail(String email) {
        setEmailBySelf(email);
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        setProfilePictureUrlBySelf(profilePictureUrl);
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }
}
