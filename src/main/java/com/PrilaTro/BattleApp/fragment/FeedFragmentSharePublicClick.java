/*
 * Click listener that captures a battle plus the user and group names and profile URLs needed to
 * share it. On click it asks BattleApiClient to make the battle public with the fragment's userId
 * and token, and FeedFragmentSharePublicSubscriber reads the captured fields when the response
 * arrives.
 */
package com.PrilaTro.BattleApp.fragment;

import android.view.View;

import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.net.BattleApiClient;

class FeedFragmentSharePublicClick implements View.OnClickListener {
    final FeedFragment this$0;
    final Battle battle;
    final String groupName;
    final String groupProfileUrl;
    final String profileUrl;
    final String userName;

    FeedFragmentSharePublicClick(FeedFragment feedFragment, Battle battle, String str, String str2, String str3, String str4) {
        this.this$0 = feedFragment;
        this.battle = battle;
        this.userName = str;
        this.profileUrl = str2;
        this.groupName = str3;
        this.groupProfileUrl = str4;
    }

    @Override
    public void onClick(View view) {
        BattleApiClient.getV1Instance().setBattlePublic(new FeedFragmentSharePublicSubscriber(this), this.battle.getId(), this.this$0.userId, this.this$0.token);
    }
}
