/*
 * Reacts to the setBattlePublic request started by FeedFragmentInvitePublicClick. A spinner HUD
 * covers the request, and a failure shows an error dialog. A response updates the fragment's feed
 * list and adapter before the SMS invite. All state it touches lives on the fragment reached
 * through this$1.this$0.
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
 * Same flow as FeedFragmentSharePublicSubscriber, but it ends in the SMS invite instead of the share
 * step. After success it also calls downloadThumbnail and adds the tapped position to the timeline
 * broadcast.
 */
class FeedFragmentInvitePublicSubscriber extends Subscriber<BAHttpResponse> {
    final FeedFragmentInvitePublicClick this$1;
    private final KProgressHUD progressHud;

    FeedFragmentInvitePublicSubscriber(FeedFragmentInvitePublicClick click) {
        this.this$1 = click;
        // Built once per subscriber from the fragment's activity at click time, so each click gets
        // its own HUD.
        this.progressHud = ProgressHudUtils.createSpinnerHud(click.this$0.getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dismissed in both onCompleted and onError, so it closes on either ending.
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

    public void handleResponse(BAHttpResponse battleHttpResponse) {
        // Only the first feed whose battle id equals the clicked battle's id is changed; the
        // clicked id must be non-null, since equals is called on it.
        for (Feed next : this.this$1.this$0.feeds) {
            if (this.this$1.battle.getId().equals(next.getBattleId())) {
                next.getBattle().setPublic(true);
                break;
            }
        }
        // Runs even when no feed matched.
        this.this$1.this$0.adapter.notifyDataSetChanged();
        this.this$1.this$0.downloadThumbnail(this.this$1.battle);
        Intent intent;
        if (this.this$1.this$0.getActivity() instanceof BAFeedsActivity) {
            intent = new Intent("BA_LOCAL_BROADCAST_UPDATE_TIMELINE");
            intent.putExtra("BA_INTENT_FEEDS_POSITION", this.this$1.position);
            intent.putExtra("BA_INTENT_SET_BATTLE_PUBLIC", true);
            intent.putExtra("BA_INTENT_BATTLEID", this.this$1.battle.getId());
            LocalBroadcastManager.getInstance(this.this$1.this$0.getActivity()).sendBroadcast(intent);
        }
        // The SMS invite runs for any host activity, after the local update and the broadcast.
        this.this$1.this$0.shareBattleBySms(this.this$1.battle);
    }
}
