/*
 * Reads the id and share id of a registered group and returns empty strings instead of null when
 * the group is missing.
 */
package com.PrilaTro.BattleApp.entity;

import android.text.TextUtils;

public class BAGroupRegister {
    private BAGroupIds group;

    /**
     * Returns the first seven characters of the share id; for example, "abcdefghij" gives
     * "abcdefg". It returns "" when the group is null or the share id is empty or shorter than
     * seven characters.
     */
    public String getGroupShareIdFirst7() {
        if (group == null) {
            return "";
        }

        if (TextUtils.isEmpty(group.getShareId())) {
            return "";
        }

        if (group.getShareId().length() < 7) {
            return "";
        }

        return group.getShareId().substring(0, 7);
    }

    public String getGroupId() {
        return group != null ? group.getId() : "";
    }

    public String getGroupShareId() {
        // Returns "" only when group is null; a null share id inside a present group is passed
        // through.
        return group != null ? group.getShareId() : "";
    }
}
