/*
 * Holds profile fields as plain mutable properties with no checks; each String starts null and
 * profileChoice starts 0 until a setter runs. getProfileChoiceStatus is the only member with
 * logic: it asks User for the label of a choice code and compares that code with the stored
 * profileChoice. All fields are Strings or an int, so the whole object serializes with default
 * Java serialization.
 */
package com.PrilaTro.BattleApp.entity;

import java.io.Serializable;

/**
 * The editable part of a profile, passed between the profile and edit-profile screens as a
 * Serializable extra.
 */
public class UserSimple implements Serializable {

    private String id;
    private String username;
    private String name;
    private String profilePictureUrl;
    private String bio;
    private String email;
    private String phone;
    private String instagram;
    private String soundcloud;
    private String youtube;
    /**
     * The choice code that getProfileChoiceStatus compares against, and the one the chooser marks
     * as current.
     */
    private int profileChoice;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getSoundcloud() {
        return soundcloud;
    }

    public void setSoundcloud(String soundcloud) {
        this.soundcloud = soundcloud;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public int getProfileChoice() {
        return profileChoice;
    }

    public void setProfileChoice(int profileChoice) {
        this.profileChoice = profileChoice;
    }

    /**
     * The label of a profile choice for the chooser, with a check mark on the current one, e.g.
     * "Last 7 Days ✓".
     */
    public String getProfileChoiceStatus(int choice) {
        // The label text comes from User's static mapping, so the chooser and User share one list
        // of choice names.
        String label = User.getProfileChoiceString(choice);
        // Only an exact match with the stored code gets the space and check mark; with
        // profileChoice 2, choice 2 is marked and any other code returns its bare label.
        return choice == profileChoice ? label + " \u2713" : label;
    }
}
