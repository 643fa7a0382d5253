/*
 * Builds and shows modal MyDialog popups from static helpers: a single-button error notice, retry
 * prompts that run a caller's action, and a two-button prompt with caller-chosen labels. The short
 * overloads pass empty strings and false flags down to a fuller overload, and every empty title
 * becomes the shared notice string. Each builder follows the same order: create the dialog, make
 * it non-cancelable, fill in its text, wire OK to run the caller's action and then dismiss, set up
 * or clear the cancel button, and call show last. The error and two-button builders return without
 * showing anything when their context check fails.
 */
package vn.galvevik.customview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import vn.galvevik.mailinhgrab.R;
import vn.galvevik.utils.Util;

public class MyDialogShow {

    /**
     * Both texts are empty, so the dialog falls back to the default notice title and the default
     * error message from the string resources.
     */
    public static void showDialogError(final Context context) {
        showDialogError("", "", context);
    }
 public static void showDialogError(String body,final Context context) {
        showDialogError("", body, context);
    }
    /**
     * Same error dialog, but pressing OK also finishes the activity, so the context must be an
     * Activity.
     */
    public static void showDialogErrorFinish(String body,final Context context) {

        showDialogError("", body, context, true);
    }

    public static void showDialogError(String title, String desc, final Context context) {
        showDialogError(title, desc, context, false);
    }

    public static void showDialogError(String title, String desc, final Context context, final boolean isFinish) {
        // Skips the dialog when there is no context or, on API level 18 and up, when the activity
        // is already destroyed, since a window cannot be shown for it then.
        if (context == null || (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2&&((Activity)context).isDestroyed()))
            return;

        if (TextUtils.isEmpty(title))
            title = context.getString(R.string.txt_notice);
        if (TextUtils.isEmpty(desc))
            desc = context.getString(R.string.error_default);
        final MyDialog mdialog = new MyDialog(context, R.style.DialogRadius);
        // The dialog is not cancelable, so the back key does not close it and only its buttons do.
        mdialog.setCancelable(false);
        mdialog.setTitle(title);
        mdialog.setBodyText(desc);
        mdialog.setTextOk(context.getString(R.string.btn_ok));
        mdialog.setOnClickListenerOk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished before the dialog is dismissed, so the OK press both
                // closes the popup and leaves the screen.
                if (isFinish) {
                    ((Activity) context).finish();
                }
                mdialog.dismiss();
            }
        });
        mdialog.setOnClickListenerCancel(null);
        mdialog.show();
    }


    /**
     * Retry dialog without a cancel button.
     */
    public static void showDialogRetry(String title, String desc, Context c, final View.OnClickListener onClickRetry) {
        showDialogRetry(title, desc, c, onClickRetry, false);
    }

    /**
     * The OK button is labelled as retry; desc has no fallback here, unlike the error dialog.
     */
    public static void showDialogRetry(String title, String desc, Context c, final View.OnClickListener onClickRetry, boolean isShowCancel) {
        final MyDialog mdialog = new MyDialog(c, R.style.DialogRadius);
        mdialog.setCancelable(false);
        if (TextUtils.isEmpty(title))
            title = c.getString(R.string.txt_notice);
        mdialog.setTitle(title);
        mdialog.setBodyText(desc);
        mdialog.setTextOk(c.getString(R.string.btn_retry));
        mdialog.setOnClickListenerOk(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The caller's action runs before the dismiss, so onClickRetry must not be null.
                onClickRetry.onClick(v);
                mdialog.dismiss();
            }
        });
        if (isShowCancel)
            mdialog.setOnClickListenerCancel(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mdialog.dismiss();
                }
            });
        else
            mdialog.setOnClickListenerCancel(null);
        // The cancel label is only set when the cancel button is in use.
        if (isShowCancel)
            mdialog.setTextCancel(c.getString(R.string.btn_no));
        mdialog.show();
    }

    public static void showDialogRetryCancel(String title, String desc, Context c, View.OnClickListener onClickRetry) {
        showDialogRetryCancel(title, desc, c, onClickRetry, false);
    }


    /**
     * Passes an empty title so the default notice title is shown.
     */
    public static void showDialogRetryCancel(String desc, Context c, View.OnClickListener onClickRetry, boolean isShowCancel) {
        showDialogRetryCancel("", desc, c, onClickRetry, isShowCancel);
    }

    /**
     * Like showDialogRetry, but no cancel label is set even when the cancel button is shown.
     */
    public static void showDialogRetryCancel(String title, String desc, Context c, final View.OnClickListener onClickRetry,
                                             boolean isShowCancel) {

        final MyDialog mdialog = new MyDialog(c, R.style.DialogRadius);
        mdialog.setCancelable(false);
        if (TextUtils.isEmpty(title))
            title = c.getString(R.string.txt_notice);
        mdialog.setTitle(title);
        mdialog.setBodyText(desc);
        mdialog.setTextOk(c.getString(R.string.btn_retry));
        mdialog.setOnClickListenerOk(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickRetry.onClick(v);
                mdialog.dismiss();
            }
        });
        if (isShowCancel)
            mdialog.setOnClickListenerCancel(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mdialog.dismiss();
                }
            });
        else
            mdialog.setOnClickListenerCancel(null);
        mdialog.show();
    }
    /**
     * Two-button dialog in the SpecialDialog style: the OK text comes from nameBtn, and the cancel
     * button can run its own action and finish the activity.
     */
    public static void showDialogCancelAndClick(String title, String desc,String nameBtn,String nameCancel, Context c,
                                                final View.OnClickListener onClickRetry, final View.OnClickListener onClickCancel,
                                             boolean isShowCancel,final boolean isFinish) {
        // Returns without showing anything when Util.canShowDialog reports that this context
        // cannot show a dialog.
        if(!Util.canShowDialog(c))
            return;
        final MyDialog mdialog = new MyDialog(c, R.style.SpecialDialog);
        mdialog.setCancelable(false);
        if (TextUtils.isEmpty(title))
            title = c.getString(R.string.txt_notice);
        mdialog.setTitle(title);
        mdialog.setBodyText(desc);
        mdialog.setTextOk(nameBtn);
        mdialog.setOnClickListenerOk(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickRetry.onClick(v);
                mdialog.dismiss();
            }
        });
        if (isShowCancel)
            mdialog.setOnClickListenerCancel(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // onClickCancel is optional; when isFinish is set, the activity is finished
                    // before the dialog is dismissed.
                    if (onClickCancel != null)
                        onClickCancel.onClick(v);
                    if(isFinish)
                        ((Activity) c).finish();
                    mdialog.dismiss();
                }
            });
        else
            mdialog.setOnClickListenerCancel(null);
        if (isShowCancel)
            mdialog.setTextCancel(TextUtils.isEmpty(nameCancel)?c.getString(R.string.btn_cancel):nameCancel);
        mdialog.show();
    }
}
