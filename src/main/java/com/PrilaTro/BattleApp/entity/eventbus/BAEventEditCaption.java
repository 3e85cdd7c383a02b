/*
 * Bundles a comment with two flags, isStartBattle and isUser1, all set once in the constructor and
 * read back through getters; no setters exist, so the fields are never reassigned.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

import com.PrilaTro.BattleApp.entity.BAComment;

public class BAEventEditCaption {

    private BAComment comment;
    private boolean isStartBattle;
    private boolean isUser1;

    public BAEventEditCaption (BAComment mComment , boolean isStartBattle , boolean isUser1){
        this.comment = mComment;
        this.isStartBattle = isStartBattle;
        this.isUser1 = isUser1;
    }

    public BAComment getComment() {
        return comment;
    }

    public boolean isStartBattle() {
        return isStartBattle;
    }

    public boolean isUser1() {
        return isUser1;
    }
}
