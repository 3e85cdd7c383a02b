/*
 * Click listener for one feed row that asks BattleApiClient to make its battle public with the
 * fragment's userId and token; FeedFragmentInvitePublicSubscriber reads the captured battle and
 * position when the response arrives.
 */
package com.PrilaTro.BattleApp.fragment;

import android.view.View;

import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.net.BattleApiClient;

class FeedFragmentInvitePublicClick implements View.OnClickListener {
    final FeedFragment this$0;
    final Battle battle;
    final int position;

    FeedFragmentInvitePublicClick(FeedFragment feedFragment, Battle battle, int i) {
        this.this$0 = feedFragment;
        this.battle = battle;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        BattleApiClient.getV1Instance().setBattlePublic(new FeedFragmentInvitePublicSubscriber(this), this.battle.getId(), this.this$0.userId, this.this$0.token);
    }
}
