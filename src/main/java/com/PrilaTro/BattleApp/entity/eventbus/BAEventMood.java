/*
 * Pairs a code string with an int resource id; both are set by the constructor, and either can be
 * replaced through its setter.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventMood {
    private String code;
    private int resouceId;

    public BAEventMood(String mCode , int mResourceId){
        this.code = mCode;
        this.resouceId = mResourceId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getResouceId() {
        return resouceId;
    }

    public void setResouceId(int resouceId) {
        this.resouceId = resouceId;
    }
}
