package com.PrilaTro.BattleApp.view.likebutton;

public interface LikeListener {
    void onLike(LikeButton likeButton);

    void onUnlike(LikeButton likeButton);
}
