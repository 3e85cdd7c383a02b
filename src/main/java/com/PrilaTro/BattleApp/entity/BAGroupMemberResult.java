/*
 * Pairs a member's role with a user and exposes the user's fields, with an empty string in place
 * of each when the user is null.
 */
package com.PrilaTro.BattleApp.entity;

public class BAGroupMemberResult {
    private String role;
    private BAGroupUser user;

    public BAGroupUser getUser() {
        return user;
    }

    public void setUser(BAGroupUser user) {
        this.user = user;
    }

    public String getUserId() {
        return user != null ? user.getId() : "";
    }

    public String getUserName() {
        return user != null ? user.getUsername() : "";
    }

    public String getProfilePictureUrl() {
        return user != null ? user.getProfilePictureUrl() : "";
    }

    /**
     * Only the exact, case-sensitive role string "admin" counts; a null or any other role is not
     * admin.
     */
    public boolean isAdmin() {
        return "admin".equals(role);
    }
}
