/*
 * Lets the signed-in user edit their profile. afterCreate fills the form from a UserSimple passed
 * in the launching intent, and every edit is written into that same object. Text fields are
 * validated and copied into it only when Done is pressed, then sent in one updateProfile request;
 * success stores the returned user, broadcasts it and closes the screen. Social handles and the
 * password are saved at once through their own dialogs and API calls, while the visibility choice
 * only changes the local object until Done. An avatar goes through permission checks, the chooser,
 * a square crop and an upload, and its URL is sent with the next profile save.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAErrorResult;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BAProfile;
import com.PrilaTro.BattleApp.entity.BAUploadUrlEntity;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.entity.UserSimple;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.net.retrofit.service.MediaUploader;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DeviceInfo;
import com.PrilaTro.BattleApp.utils.FileUtils;
import com.PrilaTro.BattleApp.utils.PermissionUtils;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.view.dialog.AlertDialogBuilder;
import com.PrilaTro.BattleApp.view.dialog.ActionSheetBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import rx.Subscriber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import retrofit2.adapter.rxjava.HttpException;

/**
 * Every click handler and save method reads userSimple without a null check, so it must already be
 * set by afterCreate when the user interacts.
 */
public class BAEditProfileActivity extends BaseActivity {

  private LinearLayout passwordLayout, instagramLayout, soundcloudLayout, youtubeLayout, profileChoiceLayout;
  private TextView instagramText, soundcloudText, youtubeText, profileChoiceText;
  /**
   * accessToken is read once in initViews. originalUsername is captured when the form loads, so
   * Done can tell whether the username changed.
   */
  private String accessToken, originalUsername;
  /**
   * Holds a picked image while READ_EXTERNAL_STORAGE is requested with code 0.
   * onRequestPermissionsResult uses a non-null value here to resume the crop for that image.
   */
  private Uri avatarUri;
  private File avatarFile;
  private String logTag = BAEditProfileActivity.class.getSimpleName();
  /**
   * The profile being edited. It is loaded from the intent, mutated by every dialog and by the
   * avatar upload, and read by updateProfile as the source of all submitted values.
   */
  private UserSimple userSimple = null;
  private ImageView avatarImage;
  private TextInputEditText fullNameInput, usernameInput, bioInput, emailInput, phoneInput;

  /**
   * Code 5 marks the camera and storage request so its result can be told apart from the
   * read-storage request made with code 0.
   */
  private final int permissionRequestCode = 5;
  /**
   * Type tags passed to BroadcastSender to say which handle changed; the YouTube save passes a
   * literal 3 instead of a field.
   */
  private final int instagramType = 1, soundcloudType = 2;

  @Override
  protected void initViews(Bundle savedInstanceState) {
    setContentView(R.layout.activity_baedit_profile);
    Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
    // A transparent title colour hides the toolbar's own title, leaving the layout's TextView as
    // the only visible heading.
    toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
    toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    TextView title = (TextView) findViewById(R.id.textViewEditProfileTitle);
    title.setText("Edit Profile");
    title.setTextColor(getResources().getColor(R.color.colorPrimary));
    setSupportActionBar(toolbar);
    // Cached once. The password change, the upload-URL request and updateProfile use this copy,
    // while the handle saves read the token again on each call.
    accessToken = CurrentUserUtils.getAccessToken(this);
    avatarImage = (ImageView) findViewById(R.id.circleImageProfileEdit);

    fullNameInput = (TextInputEditText) findViewById(R.id.editTextEditProfileFullName);
    usernameInput = (TextInputEditText) findViewById(R.id.editTextEditProfileUserName);
    bioInput = (TextInputEditText) findViewById(R.id.editTextEditProfileBio);
    emailInput = (TextInputEditText) findViewById(R.id.editTextEditProfileEmail);
    phoneInput = (TextInputEditText) findViewById(R.id.editTextEditProfilePhone);
    passwordLayout = (LinearLayout) findViewById(R.id.layoutPassword);

    instagramLayout = (LinearLayout) findViewById(R.id.layoutInstagramProfile);
    soundcloudLayout = (LinearLayout) findViewById(R.id.layoutSoundCloudProfile);
    youtubeLayout = (LinearLayout) findViewById(R.id.layoutYoutubeProfile);
    profileChoiceLayout = (LinearLayout) findViewById(R.id.layoutShowProfileChoice);

    instagramText = (TextView) findViewById(R.id.textViewInstagramId);
    soundcloudText = (TextView) findViewById(R.id.textViewSoundCloud);
    youtubeText = (TextView) findViewById(R.id.textViewYoutube);
    profileChoiceText = (TextView) findViewById(R.id.textViewProfileChoice);
    findViewById(R.id.buttonCancelEditProfile).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // The checks run in order (full name, username, email), and the first failure shows an error
    // dialog and stops. Nothing is copied into userSimple until every check passes.
    findViewById(R.id.buttonDoneEditProfile).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (TextUtils.isEmpty(getTrimmedText(fullNameInput))) {
          ReportHelper.showErrorDialog(BAEditProfileActivity.this, "Please enter your full name!");
          return;
        }
        final String userName = getTrimmedText(usernameInput);
        if (TextUtils.isEmpty(userName)) {
          ReportHelper.showErrorDialog(BAEditProfileActivity.this, "Please create your username!");
          return;
        }
        // The email is checked after trimming, so leading or trailing spaces alone never make it
        // fail.
        if (!BattleFormatUtils.isValidEmail(getTrimmedText(emailInput))) {
          ReportHelper.showErrorDialog(BAEditProfileActivity.this, "Email is not valid!");
          return;
        }
        //if user change username, confirm
        if (originalUsername != null && !originalUsername.equals(userName)) {
          ReportHelper.createDialog(BAEditProfileActivity.this, false, getString(R.string.title_change_user_name),
              BattleFormatUtils.boldSuffix(String.format("%s%s", getString(R.string.msg_dialog_confirm_username), userName), userName),
              getString(R.string.btn_confirm), getString(R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  saveProfileFields();
                }
              }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
              });
          return;
        } else {
          saveProfileFields();
        }
      }
    });

    // If either permission is missing, only the request is made here. The picker is opened later
    // by onRequestPermissionsResult once both permissions are granted.
    avatarImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // request write file and camera permission
        if (!PermissionUtils.hasCameraAndStoragePermission(BAEditProfileActivity.this)) {
          registerReceivers();
          return;
        }
        CropImage.startPickImageActivity(BAEditProfileActivity.this);
      }
    });

    soundcloudLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog is prefilled with the current handle. All three handle dialogs reuse the same
        // hint string.
        AlertDialogBuilder dialog = new AlertDialogBuilder(BAEditProfileActivity.this)
            .builder()
            .withInputField()
            .setTitle(getString(R.string.title_dialog_soundcloud))
            .setMessage(BattleFormatUtils.boldTaylorgangMentions(getString(R.string.msg_dialog_soundcloud)))
            .setHint(getString(R.string.hint_dialog_instagram))
            .setInputText(userSimple.getSoundcloud())
            .setPositiveButton(getString(R.string.btn_confirm), new AlertDialogBuilder.TextInputCallback() {
              @Override
              public void onConfirm(String text) {
                // Validation works on the trimmed text. Inner whitespace is rejected first with
                // its own toast, then isUsernameValid must accept the rest. For example, "  beatz
                // " is sent as "beatz", but "beat z" is refused.
                if (BattleFormatUtils.containsWhitespace(text.trim())) {
                  showToast("Please input your SoundCloud handle without empty space!");
                  return;
                }
                if (!BattleFormatUtils.isUsernameValid(text.trim())) {
                  showToast("Please input your correct SoundCloud handle!");
                  return;
                }
                saveSoundcloudHandle(text.trim());
              }
            }).configureInput()
            .setNegativeButton(getString(R.string.title_button_cancel), new View.OnClickListener() {
              @Override
              public void onClick(View v) {
              }
            });
        dialog.show();
        dialog.showKeyboard();
      }
    });

    // Works like the SoundCloud dialog, but the second check uses isAlphanumericUnderscoreDot
    // instead of isUsernameValid.
    instagramLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(BAEditProfileActivity.this)
            .builder()
            .withInputField()
            .setTitle(getString(R.string.title_dialog_instagram))
            .setMessage(BattleFormatUtils.boldTaylorgangMentions(getString(R.string.msg_dialog_instagram)))
            .setHint(getString(R.string.hint_dialog_instagram))
            .setInputText(userSimple.getInstagram())
            .setPositiveButton(getString(R.string.btn_confirm), new AlertDialogBuilder.TextInputCallback() {
              @Override
              public void onConfirm(String text) {
                if (BattleFormatUtils.containsWhitespace(text.trim())) {
                  showToast("Please input your Instagram handle without empty space!");
                  return;
                }
                if (!BattleFormatUtils.isAlphanumericUnderscoreDot(text.trim())) {
                  showToast("Please input your correct Instagram handle!");
                  return;
                }
                saveInstagramHandle(text.trim());
              }
            }).configureInput()
            .setNegativeButton(getString(R.string.title_button_cancel), new View.OnClickListener() {
              @Override
              public void onClick(View v) {
              }
            });
        dialog.show();
        dialog.showKeyboard();
      }
    });
    // Uses the same two checks as the Instagram dialog, with YouTube wording in the toasts.
    youtubeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(BAEditProfileActivity.this)
            .builder()
            .withInputField()
            .setTitle(getString(R.string.title_dialog_youtube))
            .setMessage(BattleFormatUtils.boldTaylorgangMentions(getString(R.string.msg_dialog_youtube)))
            .setHint(getString(R.string.hint_dialog_instagram))
            .setInputText(userSimple.getYoutube())
            .setPositiveButton(getString(R.string.btn_confirm), new AlertDialogBuilder.TextInputCallback() {
              @Override
              public void onConfirm(String text) {
                if (BattleFormatUtils.containsWhitespace(text.trim())) {
                  showToast("Please input your YouTube handle without empty space!");
                  return;
                }
                if (!BattleFormatUtils.isAlphanumericUnderscoreDot(text.trim())) {
                  showToast("Please input your correct YouTube handle!");
                  return;
                }
                saveYoutubeHandle(text.trim());
              }
            }).configureInput()
            .setNegativeButton(getString(R.string.title_button_cancel), new View.OnClickListener() {
              @Override
              public void onClick(View v) {
              }
            });
        dialog.show();
        dialog.showKeyboard();
      }
    });
    // This is a two-step flow. The first dialog collects the old and new passwords, and a second
    // dialog shows the new password in plain text; only its Confirm sends the request.
    passwordLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new AlertDialogBuilder(BAEditProfileActivity.this).builder().withPasswordFields().setTitle("Change Password").setMessage(getString(R.string.hint_password_reset))
            .setPositiveButton("Change", new AlertDialogBuilder.InputCallback() {
              @Override
              public void onConfirm(final String oldPass, final String newPass) {
                new AlertDialogBuilder(BAEditProfileActivity.this)
                    .builder()
                    .setTitle("Change Password?").setMessage("Are you sure to change password to:\n" + newPass)
                    .setPositiveButton("Confirm", new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        // The arguments after the subscriber are passed in this order: user id,
                        // new password, old password, token.
                        BattleApiClient.getV1Instance().changePassword(new Subscriber() {
                          @Override
                          public void onNext(Object baHttpResponse) {
                            handleResponse((BAHttpResponse) baHttpResponse);
                          }

                          @Override
                          public void onCompleted() {
                            hideProgress();
                          }

                          @Override
                          public void onError(Throwable e) {
                            hideProgress();
                            // An HTTP 403 is reported as an incorrect old password. Every other
                            // HTTP status, and any non-HTTP error, gets the generic failure
                            // dialog.
                            if (e instanceof HttpException) {
                              int code = ((HttpException) e).code();
                              if (code == 403) {
                                ProgressHudUtils.createErrorDialog(BAEditProfileActivity.this, getString(R.string.msg_old_password_incorrect)).show();
                              } else {
                                ProgressHudUtils.createErrorDialog(BAEditProfileActivity.this, "Failed to change password.").show();
                              }
                            } else {
                              ProgressHudUtils.createErrorDialog(BAEditProfileActivity.this, "Failed to change password.").show();
                            }
                          }


                          @Override
                          public void onStart() {
                            super.onStart();
                            showProgress("Updating...");
                          }

                          // Progress is hidden here as well as in onCompleted, because the result
                          // dialogs are shown before the stream completes.
                          public void handleResponse(BAHttpResponse response) {
                            hideProgress();
                            // Success is decided by an exact match on the server's message text,
                            // not by status. Any other message is shown as an error dialog.
                            if (response != null && "Successfully changed to new password!".equals(response.getMessage())) {
                              int color = getResources().getColor(R.color.colorPrimary);
                              ProgressHudUtils.showImageHud(BAEditProfileActivity.this, color, "Password Chaged!", null);
                            } else {
                              ProgressHudUtils.createErrorDialog(BAEditProfileActivity.this, response.getMessage()).show();
                            }
                          }
                        }, userSimple.getId(), newPass, oldPass, accessToken);
                      }
                    }).setNegativeButton("Cancel", new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                  }
                }).show();
              }
            })
            .setNegativeButton("Cancel", new View.OnClickListener() {
              @Override
              public void onClick(View v) {

              }
            })
            .show();
      }
    });

    // The sheet offers choices 0 to 5, with labels taken from userSimple. Picking one only changes
    // local state; it reaches the server only when Done runs updateProfile.
    profileChoiceLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new ActionSheetBuilder(BAEditProfileActivity.this)
            .builder()
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setTitle("You can control how much of your battle profile to be displayed to visitors.")
            .addItem(userSimple.getProfileChoiceStatus(0), ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
              @Override
              public void onClick(int which) {
                applyProfileChoice(0);
              }
            })
            .addItem(userSimple.getProfileChoiceStatus(1), ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
              @Override
              public void onClick(int which) {
                applyProfileChoice(1);
              }
            })
            .addItem(userSimple.getProfileChoiceStatus(2), ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
              @Override
              public void onClick(int which) {
                applyProfileChoice(2);
              }
            })
            .addItem(userSimple.getProfileChoiceStatus(3), ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
              @Override
              public void onClick(int which) {
                applyProfileChoice(3);
              }
            })
            .addItem(userSimple.getProfileChoiceStatus(4), ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
              @Override
              public void onClick(int which) {
                applyProfileChoice(4);
              }
            })
            .addItem(userSimple.getProfileChoiceStatus(5), ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
              @Override
              public void onClick(int which) {
                applyProfileChoice(5);
              }
            })
            .show();
      }
    });
  }

  /**
   * Stores the index on userSimple and refreshes the label from User.getProfileChoiceString, with
   * no network call.
   */
  private void applyProfileChoice(int which) {
    userSimple.setProfileChoice(which);
    profileChoiceText.setText(User.getProfileChoiceString(which));
  }

  /**
   * A new HUD is created for each call. It is shown in onStart and dismissed in handleResponse,
   * onCompleted and onError, so a normal run dismisses it twice.
   */
  private void saveSoundcloudHandle(final String text) {
    final KProgressHUD progressHud = ProgressHudUtils.createSpinnerHud(this);
    BattleApiClient.getV1Instance().saveSoundCloudId(new Subscriber() {
      @Override
      public void onNext(Object baHttpResponse) {
        handleResponse((BAHttpResponse) baHttpResponse);
      }

      @Override
      public void onStart() {
        super.onStart();
        progressHud.show();
      }

      @Override
      public void onCompleted() {
        progressHud.dismiss();
      }

      @Override
      public void onError(Throwable e) {
        progressHud.dismiss();
        showToast("Failed to save SoundCloud Handle");
      }

      // Local state and the label change only after the server sends a response. On error the old
      // handle stays in place.
      public void handleResponse(BAHttpResponse response) {
        progressHud.dismiss();
        userSimple.setSoundcloud(text);
        soundcloudText.setText(text);
        // The broadcast is tagged with soundcloudType (2).
        BroadcastSender.sendSoundCloudSelection(BAEditProfileActivity.this, text, soundcloudType);
      }
    }, text, CurrentUserUtils.getUserId(this), CurrentUserUtils.getAccessToken(this));
  }

  private void saveInstagramHandle(final String text) {
    final KProgressHUD progressHud = ProgressHudUtils.createSpinnerHud(this);
    BattleApiClient.getV1Instance().saveInstagramId(new Subscriber() {
      @Override
      public void onNext(Object baHttpResponse) {
        handleResponse((BAHttpResponse) baHttpResponse);
      }

      @Override
      public void onStart() {
        super.onStart();
        progressHud.show();
      }

      @Override
      public void onCompleted() {
        progressHud.dismiss();
      }

      @Override
      public void onError(Throwable e) {
        progressHud.dismiss();
        showToast("Failed to save Instagram Handle");
      }

      public void handleResponse(BAHttpResponse response) {
        progressHud.dismiss();
        userSimple.setInstagram(text);
        instagramText.setText(text);
        // This uses the same broadcast method as SoundCloud, tagged with instagramType (1).
        BroadcastSender.sendSoundCloudSelection(BAEditProfileActivity.this, text, instagramType);
      }
    }, text, CurrentUserUtils.getUserId(this), CurrentUserUtils.getAccessToken(this));
  }

  private void saveYoutubeHandle(final String text) {
    final KProgressHUD progressHud = ProgressHudUtils.createSpinnerHud(this);
    BattleApiClient.getV1Instance().saveYoutubeId(new Subscriber() {
      @Override
      public void onNext(Object baHttpResponse) {
        handleResponse((BAHttpResponse) baHttpResponse);
      }

      @Override
      public void onStart() {
        super.onStart();
        progressHud.show();
      }

      @Override
      public void onCompleted() {
        progressHud.dismiss();
      }

      @Override
      public void onError(Throwable e) {
        progressHud.dismiss();
        showToast("Failed to save YouTube Handle");
      }

      public void handleResponse(BAHttpResponse response) {
        progressHud.dismiss();
        userSimple.setYoutube(text);
        youtubeText.setText(text);
        // The type passed is the literal 3, next to the 1 and 2 used for the other handles.
        BroadcastSender.sendSoundCloudSelection(BAEditProfileActivity.this, text, 3);
      }
    }, text, CurrentUserUtils.getUserId(this), CurrentUserUtils.getAccessToken(this));
  }

  //request camera and store permission
  private boolean registerReceivers() {
    // Collects only the permissions not yet granted. For example, if the camera is granted but
    // storage is not, only WRITE_EXTERNAL_STORAGE is requested. The method returns false when a
    // request was made and true when nothing was missing.
    int extStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    int cameraPer = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
    List<String> permissions = new ArrayList<>();
    if (!(cameraPer == PackageManager.PERMISSION_GRANTED)) {
      permissions.add(Manifest.permission.CAMERA);
    }
    if (!(extStorage == PackageManager.PERMISSION_GRANTED)) {
      permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    if (!permissions.isEmpty()) {
      ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), permissionRequestCode);
      return false;
    }
    return true;
  }

  @Override
  protected void loadData() {

  }

  @Override
  protected void afterCreate() {
    // The profile comes from the "BA_INTENT_USER_SIMPLE" extra. If it is absent, the method
    // returns early, leaving the form empty and originalUsername null.
    userSimple = (UserSimple) getIntent().getSerializableExtra("BA_INTENT_USER_SIMPLE");
    if (userSimple == null) return;
    originalUsername = userSimple.getUsername();
    // Glide decodes a center-cropped bitmap, and the overridden setResource wraps it in a circular
    // drawable. The placeholder shows while loading and stays if loading fails.
    Glide.with(this)
        .load(userSimple.getProfilePictureUrl())
        .asBitmap()
        .centerCrop()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.mipmap.ico_avatar)
        .into(new BitmapImageViewTarget(avatarImage) {
          @Override
          protected void setResource(Bitmap resource) {
            RoundedBitmapDrawable circularBitmapDrawable =
                RoundedBitmapDrawableFactory.create(getResources(), resource);
            circularBitmapDrawable.setCircular(true);
            avatarImage.setImageDrawable(circularBitmapDrawable);
          }
        });
    fullNameInput.setText(userSimple.getName());
    usernameInput.setText(userSimple.getUsername());
    bioInput.setText(userSimple.getBio());
    emailInput.setText(userSimple.getEmail());
    phoneInput.setText(userSimple.getPhone());
    instagramText.setText(userSimple.getInstagram());
    soundcloudText.setText(userSimple.getSoundcloud());
    youtubeText.setText(userSimple.getYoutube());
    profileChoiceText.setText(User.getProfileChoiceString(userSimple.getProfileChoice()));
  }

  /**
   * Only the five text fields are copied here. The visibility choice and the picture URL are
   * already on userSimple from their own flows, so updateProfile sends them too.
   */
  private void saveProfileFields() {
    userSimple.setName(getTrimmedText(fullNameInput));
    userSimple.setUsername(getTrimmedText(usernameInput));
    userSimple.setBio(getTrimmedText(bioInput));
    userSimple.setEmail(getTrimmedText(emailInput));
    userSimple.setPhone(getTrimmedText(phoneInput));
    updateProfile();
  }

  private String getTrimmedText(EditText view) {
    return view.getText().toString().trim();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The picker result either goes straight to the crop or, when the URI needs read permission,
    // is stashed in avatarUri while that permission is requested. The request is only made on API
    // 23 and above.
    if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        Uri imageUri = CropImage.getPickImageResultUri(this, data);
        if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
          avatarUri = imageUri;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
          }
        } else {
          startImageCrop(imageUri);
        }
      }
    }

    // result of the cropping activity
    if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
      // The crop result is read before resultCode is checked. Any result other than OK or the
      // error code, such as a cancel, is ignored silently.
      CropImage.ActivityResult result = CropImage.getActivityResult(data);
      if (resultCode == Activity.RESULT_OK) {
        Uri resultUri = result.getUri();
        loadAvatarFromUri(resultUri);
      } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
        Exception error = result.getError();
        showToast("Cropping failed: " + error);
      }
    }
  }

  /**
   * The crop is locked to a 1:1 ratio and asks for a 320 by 320 output, so the uploaded avatar is
   * square.
   */
  private void startImageCrop(Uri imageUri) {
    CropImage.activity(imageUri)
        .setAspectRatio(1, 1)
        .setRequestedSize(320, 320)
        .setGuidelines(CropImageView.Guidelines.ON)
        .start(this);
  }

  /**
   * The preview updates at once, before the upload finishes. If the upload then fails, the new
   * image is still shown while the profile URL keeps its old value.
   */
  private void loadAvatarFromUri(Uri uri) {
    Glide.with(this).load(uri)
        .asBitmap()
        .centerCrop()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.mipmap.ico_avatar)
        .into(new BitmapImageViewTarget(avatarImage) {
          @Override
          protected void setResource(Bitmap resource) {
            RoundedBitmapDrawable circularBitmapDrawable =
                RoundedBitmapDrawableFactory.create(getResources(), resource);
            circularBitmapDrawable.setCircular(true);
            avatarImage.setImageDrawable(circularBitmapDrawable);
          }
        });
    // The crop result URI is turned into a file path because the uploader takes a File.
    String avatarPath = FileUtils.getFilePath(this, uri);
    avatarFile = new File(avatarPath);
    requestUploadUrl(avatarFile);
    Log.d(logTag, avatarPath);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    if (permissionRequestCode == requestCode) {
      // Both permissions default to granted, then the actual results overwrite them. A permission
      // that was not in this request, because it was already granted, therefore counts as granted.
      // For example, if only WRITE was asked and then denied, CAMERA stays granted, WRITE is
      // denied, and the picker does not open.
      Map<String, Integer> perms = new HashMap<String, Integer>();
      perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
      perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
      // An empty result array, as happens when the request is interrupted, is ignored, and no
      // dialog is shown.
      if (grantResults.length > 0) {
        for (int i = 0; i < permissions.length; i++)
          perms.put(permissions[i], grantResults[i]);
        if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
            perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
          CropImage.startPickImageActivity(BAEditProfileActivity.this);
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          // Permission Denied
          ReportHelper.createDialog(this, false, getString(R.string.title_permission_request),
              PermissionUtils.buildMissingPermissionsMessageNoMic(this),
              getString(R.string.btn_permission_allow),
              null,
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Opens this package's app-details settings screen in a new task. The screen is
                  // kept out of history and recents, so returning leads back here.
                  Intent intent = new Intent();
                  intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                  intent.addCategory(Intent.CATEGORY_DEFAULT);
                  intent.setData(Uri.parse("package:" + getPackageName()));
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                  intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                  startActivity(intent);
                }
              },
              null);

        } else {
          // When a rationale is allowed, Allow simply asks again through registerReceivers, and
          // Cancel does nothing.
          ReportHelper.createDialog(this, false, getString(R.string.title_permission_request),
              PermissionUtils.buildMissingPermissionsMessageNoMic(this),
              getString(R.string.btn_permission_allow),
              "Cancel",
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  registerReceivers();
                }
              },
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
              });
        }
      }

    } else if (avatarUri != null) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        startImageCrop(avatarUri);
      }
    }
  }

  // request image upload url
  private void requestUploadUrl(final File avatarFile) {
    // Progress starts in onStart and is not hidden on completion, because the upload continues.
    // uploadImageFile hides it when the upload finishes, and onError hides it here.
    BattleApiClient.getV1Instance().getUploadUrlProfileImage(new Subscriber() {
      @Override
      public void onNext(final Object uploadUrl) {
        handleUploadUrl((BAUploadUrlEntity) uploadUrl);
      }

      @Override
      public void onStart() {
        super.onStart();
        showProgress("updating...");
      }

      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {
        Log.d(logTag, e.toString());
        hideProgress();
        showToast("Failed to update profile picture!");
      }

      // The URL returned by the server is the upload target for the file, passed on unchanged.
      public void handleUploadUrl(BAUploadUrlEntity baUploadUrlEntity) {
        Log.d(logTag, "Cover Url: " + baUploadUrlEntity.getUrl());
        final String uploadUrl = baUploadUrlEntity.getUrl();
        uploadImageFile(uploadUrl, avatarFile);
      }
    }, accessToken, userSimple.getId());
  }

  private void uploadImageFile(final String uploadUrl, File imageFile) {
    // OkHttp calls these callbacks off the main thread, which is why the toasts are posted with
    // runOnUiThread.
    MediaUploader.uploadImage(imageFile, uploadUrl, new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        Log.d(logTag, "upload image onfailure: " + e.toString());
        hideProgress();
        // OkHttp calls back on its own thread, and a toast needs the main one.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showToast("Failed to update profile picture!");
          }
        });
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        hideProgress();
        // The response body is closed on both paths so the connection is released.
        if (!response.isSuccessful()) {
          response.body().close();
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              showToast("Failed to update profile!");
            }
          });
        } else {
          Log.d(logTag, "image successfully uploaded: " + response.message() + "\n");
          response.body().close();
          // Only the URL without its query is stored. It stays local until the next Done sends it
          // through updateProfile.
          userSimple.setProfilePictureUrl(BattleFormatUtils.stripQuery(uploadUrl));
        }
      }
    });
  }

  private void updateProfile() {
    showProgress(null);
    Log.d(logTag, "userSimple.getProfileChoice(): " + userSimple.getProfileChoice());
    // The request is made with Ion rather than the Rx client. It sends every profile field from
    // userSimple plus the device model, country code and cached token.
    BattleApiClient.getV1Instance().updateProfile(new com.koushikdutta.async.future.FutureCallback<com.koushikdutta.ion.Response<String>>() {
      @Override
      public void onCompleted(Exception e, com.koushikdutta.ion.Response<String> result) {
        hideProgress();
        // A transport error or a missing result shows the generic failure and keeps the screen
        // open so the user can retry.
        if (e != null || result == null) {
          Log.d(logTag, "update failed: " + e);
          ReportHelper.showErrorDialog(BAEditProfileActivity.this, "Failed to update profile!");
          return;
        }
        int responseCode = result.getHeaders().code();
        String responseContent = result.getResult();
        Gson gson = new Gson();
        Log.d(logTag, "code: " + responseCode + " result:" + responseContent);

        // On 200, the body is parsed as BAProfile. The full user is saved to preferences, the
        // simple user is broadcast, and only then does the screen close.
        if (responseCode == 200) {
          BAProfile baProfile = gson.fromJson(responseContent, BAProfile.class);
          new UserPreferences(BAEditProfileActivity.this).saveUser(baProfile.getUser());
          BroadcastSender.sendProfileUpdate(BAEditProfileActivity.this, baProfile.getUserSimple());
          finish();
        } else if (403 == responseCode) {
          BAErrorResult baErrorResult = gson.fromJson(responseContent, BAErrorResult.class);
          if (baErrorResult == null) {
            return;
          }
          String message = baErrorResult.getMessage();
          ReportHelper.showErrorDialog(BAEditProfileActivity.this, message);
        } else {
          ReportHelper.showErrorDialog(BAEditProfileActivity.this, "Failed to update profile!");
        }
      }
    }, getBaseContext(), userSimple.getEmail(), userSimple.getId(), userSimple.getName(), userSimple.getUsername(), userSimple.getProfilePictureUrl(),
        userSimple.getPhone(), userSimple.getBio(), userSimple.getProfileChoice(), DeviceInfo.getDeviceModel(),
        DeviceInfo.getCountryCode(this), accessToken);
  }
}
