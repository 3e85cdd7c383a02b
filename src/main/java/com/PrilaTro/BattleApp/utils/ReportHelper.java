/*
 * Runs the app's report flow and builds its shared alert dialogs. reportContent picks titles,
 * messages and the ids to report from a type code, stores them in instance fields, and shows an
 * input dialog. Confirming that dialog sends the report through BattleApiClient with an RxJava
 * Subscriber, which shows a progress HUD, hides it on completion or error, and then shows a
 * success or error dialog. The static helpers build update and error dialogs through createDialog
 * over AlertDialogBuilder.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAComment;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.view.dialog.AlertDialogBuilder;
import com.kaopiz.kprogresshud.KProgressHUD;

import rx.Subscriber;

import java.util.ArrayList;

public class ReportHelper {

    private final String tag = ReportHelper.class.getSimpleName();
    private Context context;
    private String sessionToken;
    private String deviceToken;

    private KProgressHUD progressHud;

    /**
     * Set by reportContent and read later by the success dialog, so they always hold the texts of
     * the most recent reportContent call.
     */
    private String successTitle;
    private String successMessage;

    /**
     * These request fields are overwritten on each reportContent call. The subscriber reads them
     * only when the user confirms, so a second call before confirming changes what the first
     * dialog sends.
     */
    private String battleId;
    private String commentId;
    private String reportedUserId;
    private String reportType;


    /**
     * Reads both tokens once, when the helper is constructed, so a helper kept across a sign-in
     * change still sends the old values.
     */
    public ReportHelper(Context context) {
        this.context = context;
        this.sessionToken = CurrentUserUtils.getUserId(context);
        this.deviceToken = CurrentUserUtils.getAccessToken(context);
    }

    /**
     * Each type code needs the argument it dereferences: 257 needs battle, 256 needs reportedUser,
     * and 258 and 259 need comment, while the other arguments may be null. An unknown code is sent
     * as a user report with no battle, comment or user id.
     */
    public void reportContent(int type, @Nullable User reportedUser, @Nullable Battle battle, @Nullable BAComment comment) {
        String title;
        String message;

        switch (type) {

            case 257:

                title = context.getString(R.string.title_report_battle);
                message = context.getString(R.string.hint_report_battle);

                successTitle = context.getString(R.string.tile_report_success_battle);
                successMessage = context.getString(R.string.hint_report_success_battle);

                battleId = battle.getId();
                commentId = null;
                reportedUserId = null;
                reportType = "battle";
                break;
            case 256:
                title = context.getString(R.string.title_report_user);
                message = context.getString(R.string.hint_report_user);

                successTitle = context.getString(R.string.tile_report_success);
                successMessage = context.getString(R.string.hint_report_success_user);

                battleId = null;
                commentId = null;
                reportedUserId = reportedUser.getId();
                reportType = "user";
                break;
            // A comment report sends the comment id and the comment's author, with no battle id.
            case 258:
                title = context.getString(R.string.title_report_comment);
                message = context.getString(R.string.hint_report_comment);

                successTitle = context.getString(R.string.tile_report_success_comment);
                successMessage = context.getString(R.string.hint_report_success_comment);

                battleId = null;
                commentId = comment.getId();
                reportedUserId = comment.getUserId();
                reportType = "comment";
                break;
            // A caption report reuses the comment texts but sends the comment's battle id instead
            // of a comment id.
            case 259:
                title = context.getString(R.string.title_report_comment);
                message = context.getString(R.string.hint_report_comment);

                successTitle = context.getString(R.string.tile_report_success_comment);
                successMessage = context.getString(R.string.hint_report_success_comment);

                battleId = comment.getBattleId();
                commentId = null;
                reportedUserId = comment.getUserId();
                reportType = "caption";
                break;
            default:
                title = context.getString(R.string.title_report_user);
                message = context.getString(R.string.hint_report_user);

                successTitle = context.getString(R.string.tile_report_success);
                successMessage = context.getString(R.string.hint_report_success_user);

                battleId = null;
                commentId = null;
                reportedUserId = null;
                reportType = "user";
                break;
        }

        // The report is sent only from the positive button, with the typed text passed after
        // reportType alongside the stored ids and tokens.
        new AlertDialogBuilder(context)
                .create()
                .setTitle(title)
                .setMessage(message)
                .showInput()
                .setPositiveButton("Report", new AlertDialogBuilder.InputListener() {
                    @Override
                    public void onConfirm(String inputText) {
                        // onNext casts each emitted item to BAHttpResponse, so the report call
                        // must emit that type.
                        BattleApiClient.getV1Instance().report(new Subscriber() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                showProgress("Loading...");
                            }

                            @Override
                            public void onNext(Object o) {
                                handleResponse((BAHttpResponse) o);
                            }

                            @Override
                            public void onCompleted() {
                                hideProgress();
                            }

                            @Override
                            public void onError(Throwable e) {
                               // Failures are logged and an error dialog is shown to the user.
                               hideProgress();
                                Log.d(tag, "report error:" + e.toString());
                                showErrorDialog(context, "The report could not be sent. Please try again.");
                            }
                            // Shows the success texts chosen in reportContent; the listener on its
                            // OK button is empty.
                            public void handleResponse(BAHttpResponse response) {

                                new AlertDialogBuilder(context)
                                        .create()
                                        .setTitle(successTitle)
                                        .setMessage(successMessage)
                                        .setPositiveButton("OK", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        })
                                        .show();
                            }
                        }, sessionToken, battleId, commentId, reportedUserId, reportType, inputText, deviceToken);
                    }
                }).show();
    }

    /**
     * Keeps the HUD in progressHud so hideProgress can dismiss it. The later setDimAmount call
     * leaves the dim at 0.5.
     */
    private void showProgress(String message) {
        progressHud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(message).setDimAmount(0.0f).setDimAmount(0.5f).show();
    }

    /**
     * The guard is needed because progressHud stays null until the first showProgress call and may
     * already be dismissed.
     */
    private void hideProgress() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    /**
     * The dialog is not cancelable, so the user must pick a button. Both buttons record
     * versionCode as ignored before doing anything else.
     */
    public static void showUpdateDialog(final Context context, ArrayList<String> messageLines, final int versionCode) {
       final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context)
                .create()
                .setTitle(context.getString(R.string.title_update))
                .setCancelable(false)
                .setMessage(context.getString(R.string.message_update))
                .setDetailText(buildUpdateMessage(messageLines))
                .setNegativeButton("Not Now", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new UserPreferences(context).setVersionCodeIgnore(versionCode);
                    }
                })
                .preparePositiveButton()
                .setPositiveButton("Update Now", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //save ignore version
                        new UserPreferences(context).setVersionCodeIgnore(versionCode);
                        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            // Opens the store app through the market scheme. When no activity
                            // handles that scheme, the ActivityNotFoundException makes it open the
                            // web store URL instead.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Returns "" for null or empty input. Otherwise it returns a heading line and one bullet line
     * per entry, with the final newline cut off, so ["Fix", "New"] gives "NEW UPDATES:\n• Fix\n•
     * New".
     */
    private static String buildUpdateMessage(ArrayList<String> messageLines) {

        if (messageLines == null || messageLines.size() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("NEW UPDATES:" + "\n");
        for (String s : messageLines) {
            builder.append("\u2022 ");
            builder.append(s);
            builder.append("\n");
        }

        String updateString = builder.substring(0, builder.length() - 1);
        return updateString;
    }

    /**
     * Shows the dialog before returning it. The title and message are set only when they are
     * non-empty, and each button is added only when its listener is non-null, so a null listener
     * leaves that button out whatever its text.
     */
    public static AlertDialogBuilder createDialog(Context context, boolean cancelable,  String title, CharSequence message, String confirmText, String cancelText, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context).create();

        if (!TextUtils.isEmpty(title)) {
            alertDialogBuilder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            alertDialogBuilder.setMessage(message);
        }
        if (confirmListener != null) {
            alertDialogBuilder.preparePositiveButton();
            alertDialogBuilder.setPositiveButton(confirmText, confirmListener);
        }
        if (cancelListener != null) {
            alertDialogBuilder.setNegativeButton(cancelText, cancelListener);
        }
        alertDialogBuilder.setCancelable(cancelable);
        alertDialogBuilder.show();

        return alertDialogBuilder;
    }

    /**
     * Passes an empty listener so that createDialog still adds the OK button. The dialog is not
     * cancelable.
     */
    public static void showErrorDialog(Context context, String message) {
        createDialog(context, false, context.getString(R.string.title_error), message, "OK", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //nothing
            }
        }, null);
    }

    /**
     * Returns the dialog that createDialog has already shown, with the listener attached to its OK
     * button.
     */
    public static AlertDialogBuilder createErrorDialog(Context context, String message, View.OnClickListener listener) {
        return createDialog(context, false, context.getString(R.string.title_error), message, "OK", null, listener, null);
    }

    /**
     * Joins the resource text and the message with no separator, so the message follows the
     * resource text directly.
     */
    public static void showUnexpectedErrorDialog(Context context, String message, View.OnClickListener listener) {
        createDialog(context, false, context.getString(R.string.title_error), String.format("%s%s", context.getString(R.string.msg_shit_happened), message), "Lol", null, listener, null);
    }

}
