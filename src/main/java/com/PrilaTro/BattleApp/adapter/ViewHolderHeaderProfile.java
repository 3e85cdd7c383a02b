/*
 * Binds a profile header from a BAProfile: name, avatar, views or votes count, follower counts,
 * bio, social icons, tab buttons and the follow, battle and edit controls. bind is the only entry
 * point. It stores the context and the ProfileActions listener, fills the views, then attaches
 * click handlers. These handlers either call back into the listener or send follow and unfollow
 * requests through BattleApiClient. Follow state is kept in two places that the handlers keep in
 * step: the local followed flag read through CurrentUserUtils, and the look of the follow button
 * set by setFollowingState or setFollowState. The selected tab is read from the listener each time
 * it is needed.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAFollowed;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BAProfile;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventEnableNotification;
import com.PrilaTro.BattleApp.fragment.MeFragment;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.CircleBorderTransform;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.FontUtils;
import com.PrilaTro.BattleApp.utils.SocialLinks;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.view.HintPopup;
import com.PrilaTro.BattleApp.view.TagSpanBuilder;
import com.PrilaTro.BattleApp.view.dialog.ActionSheetBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.signature.StringSignature;

import java.util.List;

import rx.Subscriber;

public class ViewHolderHeaderProfile extends RecyclerView.ViewHolder {

  public LinearLayout viewsLayout;
  public LinearLayout followersLayout;
  public LinearLayout followingLayout;
  public LinearLayout followProfileLayout;
  public LinearLayout enterGroupLayout;
  public android.widget.LinearLayout profileChoiceLayout;
  public android.widget.RelativeLayout timelineLayout;
  public android.widget.RelativeLayout favoriteLayout;
  public ImageButton timelineButton;
  public ImageButton favoriteButton;
  public ImageView profileImage;
  public ImageView instagramImage;
  public ImageView soundCloudImage;
  public ImageView youTubeImage;
  public Button requestBattleButton;
  public Button editProfileButton;
  public TextView followButton;
  private final String TAG = ViewHolderHeaderProfile.class.getSimpleName();
  private int selectedTab;
  private TextView nameText;
  private TextView viewsLabel;
  private TextView viewsNumText;
  private TextView followersNumText;
  private TextView followingNumText;
  private TextView bioText;
  private TextView choiceText;
  private LinearLayout buttonsLayout;
  private Context context;
  /**
   * Receives the user's actions and reports the selected tab. It is replaced on every bind.
   */
  private ProfileActions listener;
  /**
   * Font from FontUtils, handed to the bio span builder so linked mentions use it.
   */
  private Typeface typeface;

  /**
   * Looks up each child view once per holder, so later binds only change content. Any id missing
   * from the inflated layout leaves its field null.
   */
  public ViewHolderHeaderProfile(View itemView) {
    super(itemView);
    nameText = (TextView) itemView.findViewById(R.id.textViewProfileName);
    viewsNumText = (TextView) itemView.findViewById(R.id.textViewProfileViewsNum);
    viewsLabel = (TextView) itemView.findViewById(R.id.textViewProfileViews);
    followersNumText = (TextView) itemView.findViewById(R.id.textViewProfileFollowersNum);
    followingNumText = (TextView) itemView.findViewById(R.id.textViewProfileFollowingNum);
    bioText = (TextView) itemView.findViewById(R.id.textViewProfileBio);
    followButton = (TextView) itemView.findViewById(R.id.buttonProfileFollow);
    choiceText = (TextView) itemView.findViewById(R.id.textViewProfileChoice);
    timelineButton = (ImageButton) itemView.findViewById(R.id.imageButtonTIMELINE);
    favoriteButton = (ImageButton) itemView.findViewById(R.id.imageButtonFAVORITE);
    requestBattleButton = (Button) itemView.findViewById(R.id.buttonRequestBattle);
    editProfileButton = (Button) itemView.findViewById(R.id.buttonProfileEdit);
    profileImage = (ImageView) itemView.findViewById(R.id.imageViewProfile);
    instagramImage = (ImageView) itemView.findViewById(R.id.imageViewInstagramProfile);
    soundCloudImage = (ImageView) itemView.findViewById(R.id.imageViewSoundCloudProfile);
    youTubeImage = (ImageView) itemView.findViewById(R.id.imageViewYouTubeProfile);
    buttonsLayout = (LinearLayout) itemView.findViewById(R.id.layoutButtons);
    followersLayout = (LinearLayout) itemView.findViewById(R.id.layoutFollowers);
    followingLayout = (LinearLayout) itemView.findViewById(R.id.layoutFollowing);
    viewsLayout = (LinearLayout) itemView.findViewById(R.id.layoutViews);
    followProfileLayout = (LinearLayout) itemView.findViewById(R.id.layoutFollowProfile);
    enterGroupLayout = (LinearLayout) itemView.findViewById(R.id.layoutEnterGroupProfile);
    profileChoiceLayout = (LinearLayout) itemView.findViewById(R.id.layoutProfileChoice);
    timelineLayout = (RelativeLayout) itemView.findViewById(R.id.layoutTimeLine);
    favoriteLayout = (RelativeLayout) itemView.findViewById(R.id.layoutFavorite);
  }

  /**
   * Even with a null profile, context, listener and font are stored first; the views are then left
   * as they were. Once profile is non-null, listener must be non-null, because getSelectedTab is
   * called on it unconditionally.
   */
  public void bind(final BAProfile profile, final Context inputContext, final ProfileActions listener) {
    context = inputContext;
    this.listener = listener;
    typeface = FontUtils.getTypeface(inputContext);
    if (null == profile) {
      return;
    }
    // Missing accounts use GONE rather than INVISIBLE, so they take no space in the icon row.
    instagramImage.setVisibility(profile.hasInstagram() ? View.VISIBLE : View.GONE);
    soundCloudImage.setVisibility(profile.hasSoundCloud() ? View.VISIBLE : View.GONE);
    youTubeImage.setVisibility(profile.hasYouTube() ? View.VISIBLE : View.GONE);

    // Tab 0 means timeline: the timeline icon is shown selected and the favorite icon plain. Any
    // other value swaps the two.
    favoriteButton.setImageResource((listener.getSelectedTab() == 0) ?
        R.mipmap.ico_favorite :
        R.mipmap.ico_favorite_selected);
    timelineButton.setImageResource((listener.getSelectedTab() == 0) ?
        R.mipmap.ico_time_line_selected :
        R.mipmap.ico_time_line);

    final User user = profile.getUser();
    // Without a user, only the own-or-other choice is made: the own profile shows the edit button
    // and hides buttonsLayout, other profiles the reverse. No text, image or handler is bound.
    if (null == user) {
      buttonsLayout.setVisibility(profile.isSelf() ? View.GONE : View.VISIBLE);
      editProfileButton.setVisibility(profile.isSelf() ? View.VISIBLE : View.GONE);
      return;
    }

    nameText.setText(user.getFullName());

    // The stored picture timestamp becomes the Glide signature, so when it changes, the cached
    // avatar for the same URL is treated as stale and loaded again. A missing value (null or
    // empty) becomes an empty string.
    UserPreferences userPreferences = new UserPreferences(inputContext);
    String profileTimestamp = userPreferences.getProfilePictureTimestamp();
    if (TextUtils.isEmpty(profileTimestamp)) {
      profileTimestamp = "";
    }

    // Centre-cropped and drawn as a circle with a white border; the avatar placeholder shows until
    // the load ends. Both the source and the transformed image are kept in the disk cache.
    Glide
        .with(inputContext)
        .load(user.getProfilePictureUrl())
        .signature(new StringSignature(profileTimestamp))
        .centerCrop()
        .placeholder(R.mipmap.ico_avatar)
        .transform(new BitmapTransformation[]{new CircleBorderTransform(inputContext, 0, inputContext.getResources().getColor(R.color.white))})
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(profileImage);

    // Shows views or votes according to the profile's current toggle, which the views click
    // handler flips.
    updateVotesViews(profile);

    followersNumText.setText(BattleFormatUtils.formatCountCompact(user.getFollowersCount()));
    followingNumText.setText(BattleFormatUtils.formatCountCompact(user.getFollowingsCount()));

    // LinkMovementMethod lets the clickable spans in the bio receive taps. The listener is cast to
    // MeFragment here, so a non-empty bio requires the listener to be one; an empty bio hides the
    // view and skips the cast.
    bioText.setMovementMethod(LinkMovementMethod.getInstance());
    TagSpanBuilder mentionsBuilder = new TagSpanBuilder();
    if (!TextUtils.isEmpty(user.getBio())) {
      bioText.setText(mentionsBuilder.createLinkedSpannable(user.getBio(), (MeFragment) listener, typeface));
      bioText.setVisibility(View.VISIBLE);
    } else {
      bioText.setVisibility(View.GONE);
    }

    // Others' profiles pick the follow button's look from the locally stored follow flag, not from
    // a server call.
    if (CurrentUserUtils.isCurrentUser(inputContext, user)) { // not allow request battle to you
      buttonsLayout.setVisibility(View.GONE);
      editProfileButton.setVisibility(View.VISIBLE);
    } else {
      buttonsLayout.setVisibility(View.VISIBLE);
      editProfileButton.setVisibility(View.GONE);
      if (CurrentUserUtils.isFollowedByCurrentUser(inputContext, user)) { // already followed
        setFollowingState();
      } else {
        setFollowState(inputContext);
      }
    }

    requestBattleButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {

        if (null != listener) {

          // followRequired is taken before the flag is set, so it tells the listener whether the
          // follow already existed at tap time. The user is then marked as followed locally before
          // the callback runs.
          boolean followRequired = !CurrentUserUtils.isFollowedByCurrentUser(inputContext, user);
          if (followRequired) {
            CurrentUserUtils.markFollowedByCurrentUser(inputContext, user);
          }

          listener.onBattleRequest(515,
              user.getId(), user.getUsername(), user.getFullName(), user.getProfilePictureUrl(),
              followRequired);
        }
      }
    });

    viewsLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Flips the toggle and redraws the count. The popup with "@username" and the stats text
        // opens only when the tap switches back to views. Example: showing votes, tap → label
        // reads Views and the popup opens; tap again → Votes, no popup.
        profile.setShowVotes(!profile.isShowVotes());
        updateVotesViews(profile);

        if (!profile.isShowVotes()) {
          HintPopup hintPopup = new HintPopup(inputContext).show3();
          hintPopup.setTitle("@" + user.getUsername());
          hintPopup.setMessage(BattleFormatUtils.buildProfileStats(profile));
          hintPopup.show();
        }
      }
    });

    enterGroupLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The analytics event is recorded on every tap, even when no listener is set.
        AnalyticsUtils.trackEnterGroup(true);

        if (null != listener) {
          listener.onEnterGroup(user.getId(), user.getUsername());
        }
      }
    });

    followProfileLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // The follow flag is read again at tap time, so the same control unfollows or follows
        // depending on the latest local state.
        if (CurrentUserUtils.isFollowedByCurrentUser(inputContext, user)) { // already followed
          ActionSheetBuilder actionSheetBuilder = (new ActionSheetBuilder(inputContext)).builder().setCancelable(true).setCanceledOnTouchOutside(true);
          actionSheetBuilder.setTitle("Unfollow " + user.getUsername() + "?").addSheetItem("Unfollow", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
            public void onClick(int which) {
              // The button and the local flag switch to "not followed" before the request is sent.
              // onError switches them back to "followed" if the request fails.
              ViewHolderHeaderProfile.this.setFollowState(inputContext);

              // Captured before resetFollowed clears the local state, so onError can put back the
              // same list.
              final List<BAFollowed> previousFollowed = user.getFollowed();
              CurrentUserUtils.resetFollowed(user);
              BattleApiClient.getV1Instance()
                  .unfollow(new Subscriber() {

                    @Override public void onCompleted() {

                    }

                    @Override public void onError(Throwable e) {
                      ViewHolderHeaderProfile.this.setFollowingState();
                      user.setFollowedBySelf(previousFollowed);
                    }

                    @Override public void onNext(Object result) {
                      BAHttpResponse baHttpResponse = (BAHttpResponse) result;
                      onSuccess(baHttpResponse);
                    }

                    // Called for each response emitted: broadcasts the unfollow, updates the
                    // stored count with updateFollowers(false) and shows the new value.
                    public void onSuccess(BAHttpResponse response) {
                      BroadcastSender.sendUnfollow(inputContext, user.getId());
                      user.updateFollowers(false);
                      followersNumText.setText(BattleFormatUtils.formatCountCompact(user.getFollowersCount()));
                    }
                  }, CurrentUserUtils.getUserId(inputContext), user.getId(), CurrentUserUtils.getAccessToken(inputContext));
            }
          }).show();

        } else {

          // Stays disabled until onCompleted or onError, so further taps cannot send a second
          // follow while one is pending.
          followProfileLayout.setClickable(false);
          BattleApiClient.getV2Instance().follow(new Subscriber() {
            @Override public void onCompleted() {

              followProfileLayout.setClickable(true);
            }

            @Override public void onError(Throwable e) {

              followProfileLayout.setClickable(true);
            }

            @Override public void onNext(Object result) {
              BAHttpResponse baHttpResponse = (BAHttpResponse) result;
              onSuccess(baHttpResponse);
            }

            // Unlike unfollow, the screen changes only after the server answers. The order is
            // button look, local followed flag, broadcast, follower count via
            // updateFollowers(true), then a BAEventEnableNotification carrying the user id.
            public void onSuccess(BAHttpResponse response) {

              setFollowingState();

              CurrentUserUtils.markFollowedByCurrentUser(inputContext, user);

              BroadcastSender.sendFollow(inputContext, user.getId());

              // update followers count
              user.updateFollowers(true);
              followersNumText.setText(BattleFormatUtils.formatCountCompact(user.getFollowersCount()));

              EventBusPoster.post(new BAEventEnableNotification(user.getId()));
            }
          }, CurrentUserUtils.getUserId(inputContext), user.getId(), CurrentUserUtils.getAccessToken(inputContext));
        }
      }
    });

    // Favorite tab: the listener is told first, then the profile-choice row is hidden directly,
    // whatever the user's setting.
    favoriteLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        if (null != listener) {
          listener.onTabSelected(1, favoriteButton, timelineButton);
        }

        selectedTab = 1;
        profileChoiceLayout.setVisibility(View.GONE);
      }
    });
    // Timeline tab: updateProfileChoice reads the tab back through listener.getSelectedTab(). The
    // listener must therefore record tab 0 in onTabSelected before this runs, or the row stays
    // hidden.
    timelineLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        if (null != listener) {
          listener.onTabSelected(0, favoriteButton, timelineButton);
        }

        selectedTab = 0;
        updateProfileChoice(user);
      }
    });

    followersLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        if (null != listener) {
          listener.onFollowersClick();
        }
      }
    });
    followingLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        if (null == listener) {
          return;
        }
        listener.onFollowingClick();
      }
    });
    editProfileButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        if (null != listener) {
          listener.onEditProfileClick();
        }
      }
    });

    profileImage.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        // The user is read again from the profile at click time. The own picture passes the image
        // view to the listener; other users get a call with no arguments.
        User profileUser = profile.getUser();
        if (null == listener) {
          return;
        }

        if (CurrentUserUtils.isCurrentUser(inputContext, profileUser)) {
          listener.onOwnProfileImageClick(profileImage);
        } else {
          listener.onOtherProfileImageClick();
        }
      }
    });

    instagramImage.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        SocialLinks.openInstagramProfile(inputContext, profile.getInstagramId());
      }
    });

    soundCloudImage.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        SocialLinks.openSoundCloudProfile(inputContext, profile.getSoundCloudId());
      }
    });

    youTubeImage.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        SocialLinks.openYouTubeProfile(inputContext, profile.getYouTube());
      }
    });

    // Run last, so the row matches both the user's setting and the listener's current tab on every
    // bind.
    updateProfileChoice(user);
  }

  /**
   * Hidden when the user shows all profile videos or tab 1 is selected; otherwise shown with the
   * user's choice text. Example: tab 0 and not showing all → visible with
   * getProfileChoiceString(). Needs the listener set by bind.
   */
  private void updateProfileChoice(User user) {

    if (user.isShowAllProfileVideos() || 1 == listener.getSelectedTab()) {
      profileChoiceLayout.setVisibility(View.GONE);

    } else {
      profileChoiceLayout.setVisibility(View.VISIBLE);
      choiceText.setText(user.getProfileChoiceString());
    }
  }

  public ImageView getProfileImage() {
    return profileImage;
  }

  /**
   * Needs a non-null user on the profile; bind calls this only after checking for one.
   */
  private void updateVotesViews(BAProfile profile) {

    if (profile.isShowVotes()) {
      viewsLabel.setText("Votes");
      viewsNumText.setText(BattleFormatUtils.formatCountCompact(profile.getUser().getVotesCount()));
    } else {
      viewsLabel.setText("Views");
      viewsNumText.setText(BattleFormatUtils.formatCountCompact(profile.getUser().getViewsCount()));
    }
  }

  /**
   * Filled look: check icon, white text and green background. Used after a follow succeeds and
   * when an unfollow fails.
   */
  private void setFollowingState() {

    followButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ico_done, 0, 0, 0);
    followButton.setCompoundDrawablePadding(10);
    followButton.setText("FOLLOWING");
    followButton.setTextColor(Color.WHITE);

    followProfileLayout.setBackgroundResource(R.drawable.shape_green_bg);
  }

  /**
   * Outlined look: plus icon, green text and green border. The Context is needed only to resolve
   * the colour.
   */
  private void setFollowState(Context context) {

    followButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ico_add, 0, 0, 0);
    followButton.setCompoundDrawablePadding(10);
    followButton.setText("FOLLOW");
    followButton.setTextColor(context.getResources().getColor(R.color.colorGreen));

    followProfileLayout.setBackgroundResource(R.drawable.shape_green_border);
  }

  /**
   * Callbacks from the header to its host. getSelectedTab must return 0 for timeline and 1 for
   * favorite, the values this class compares and passes to onTabSelected.
   */
  public interface ProfileActions {

    int getSelectedTab();

    void onBattleRequest(int battleTab, String userId, String username, String fullName, String profileUrl,
        boolean followRequired);

    void onTabSelected(int tab, ImageButton favoriteButton, ImageButton timelineButton);

    void onEnterGroup(String userId, String username);

    void onOwnProfileImageClick(ImageView profileImage);

    void onFollowingClick();

    void onFollowersClick();

    void onEditProfileClick();

    void onOtherProfileImageClick();

  }
}
