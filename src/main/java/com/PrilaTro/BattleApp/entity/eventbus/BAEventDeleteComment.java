/*
 * Carries the id of a comment, fixed at construction, with a getter only.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventDeleteComment {
   private String commentId;

   public BAEventDeleteComment(String  commentID){
       this.commentId = commentID;
   }

    public String getCommentId() {
        return commentId;
    }
}
