/*
 * Error reply that pairs the field it concerns with a message; both are read-only.
 */
package com.PrilaTro.BattleApp.entity;

public class BAErrorResult {

    private String field;
    private String message;

    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
