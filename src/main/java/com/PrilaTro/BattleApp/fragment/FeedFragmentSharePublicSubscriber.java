/*
 * Reacts to a setBattlePublic response by marking the matching feed's battle public and refreshing
 * the feed adapter. When the host is BAFeedsActivity, it also informs the timeline through a local
 * broadcast. It then passes the battle, with the captured names and URLs, to the host's
 * shareBattleVideo. A failure instead shows an error dialog and skips the share.
 */
package com.PrilaTro.BattleApp.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.PrilaTro.BattleApp.acitivity.BAFeedsActivity;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import rx.Subscriber;

/**
 * Subscriber for one setBattlePublic request started by FeedFragmentSharePublicClick. Its HUD is
 * built from the fragment's activity in the constructor, before the request starts.
 */
class FeedFragmentSharePublicSubscriber extends Subscriber<BAHttpResponse> {
    final FeedFragmentSharePublicClick this$1;
    private final KProgressHUD progressHud;

    FeedFragmentSharePublicSubscriber(FeedFragmentSharePublicClick click) {
        this.this$1 = click;
        this.progressHud = ProgressHudUtils.createSpinnerHud(click.this$0.getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shown when the subscription starts, and dismissed by onCompleted or onError.
        this.progressHud.show();
    }

    @Override
    public void onCompleted() {
        this.progressHud.dismiss();
    }

    @Override
    public void onError(Throwable e) {
        this.progressHud.dismiss();
        ProgressHudUtils.createErrorDialog(this.this$1.this$0.getActivity(), "Failed to set this battle public!").show();
    }

    @Override
    public void onNext(BAHttpResponse battleHttpResponse) {
        handleResponse(battleHttpResponse);
    }

    /**
     * Requires the fragment's activity to implement FeedFragment.BattleActionListener, since the
     * final share call casts it without a check.
     */
    public void handleResponse(BAHttpResponse battleHttpResponse) {
        for (Feed next : this.this$1.this$0.feeds) {
            // Stops at the first feed with the same battle id; the adapter is refreshed even if
            // none matched.
            if (this.this$1.battle.getId().equals(next.getBattleId())) {
                next.getBattle().setPublic(true);
                break;
            }
        }
        this.this$1.this$0.adapter.notifyDataSetChanged();
        if (this.this$1.this$0.getActivity() instanceof BAFeedsActivity) {
            // Unlike the invite flow, this broadcast carries no feed position.
            Intent intent = new Intent("BA_LOCAL_BROADCAST_UPDATE_TIMELINE");
            intent.putExtra("BA_INTENT_SET_BATTLE_PUBLIC", true);
            intent.putExtra("BA_INTENT_BATTLEID", this.this$1.battle.getId());
            LocalBroadcastManager.getInstance(this.this$1.this$0.getActivity()).sendBroadcast(intent);
        }
        ((FeedFragment.BattleActionListener) this.this$1.this$0.getActivity()).shareBattleVideo(this.this$1.battle, this.this$1.userName, this.this$1.profileUrl, this.this$1.groupName, this.this$1.groupProfileUrl);
    }
}
