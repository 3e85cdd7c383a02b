/*
 * Holds a notification's type, identifier and action. Three predicates classify it by an exact,
 * case-sensitive match on type.
 */
package com.PrilaTro.BattleApp.entity;

public class BANotification {

    private String type;
    private String identifier;
    private String action;

    public String getType() {
        return type;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * A null or unknown type makes all three predicates false.
     */
    public boolean isBattle() {
        if ("battle".equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isGroupBattle() {
        if ("groupbattle".equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isUser() {
        if ("user".equals(type)) {
            return true;
        } else {
            return false;
        }
    }
}
