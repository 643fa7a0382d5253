/*
 * Adds a draggable round button on top of an activity's content, which snaps to the nearest screen
 * edge when released and treats a quick touch as a click. The constructor converts the button size
 * to pixels, inflates the view, adds it to the activity's root frame at the right edge, and reads
 * device data used later. The touch listener moves the button by changing its FrameLayout margins,
 * and moveToEdge animates one margin toward zero distance from the closest edge. initOnClick sets
 * the click action to a feedback dialog whose text is posted as JSON, with a progress dialog shown
 * during the request. onDestroy sets a flag that keeps the response callbacks from touching the UI
 * after the activity is gone.
 */
package vn.galvevik.customview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

import vn.galvevik.common.MposRestClient;
import vn.galvevik.common.MyAsyncHttpResponseHandler;
import vn.galvevik.mailinhgrab.R;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.Devices;
import vn.galvevik.utils.ToastUtil;
import vn.galvevik.utils.Util;

public class MysohaButton {
    Activity mActivity;
    View supportView;
    int screenWidth, screenHeight;
    /**
     * The touch-down time and offset inside the button, kept between touch events.
     */
    long timeTouchDown;
    float deltaX;
    float deltaY;
    /**
     * Size in dp until the constructor multiplies it by the display density; at density 3, 50
     * becomes 150 px.
     */
    float buttonSize = 50;
    private View.OnClickListener mOnClickListener;
    String passengerId;
    ToastUtil toastUtil;
    int timeRequestNotify = 60 * 1000;
    boolean isDestroyed = false;
    MyProgressDialog mPrgdl;
    /**
     * Device model and "android <release>" strings sent with each feedback.
     */
    String model, os;

    public MysohaButton(Activity activity, String pId) {
        mActivity = activity;
        // convert dp to px

        buttonSize *= mActivity.getResources().getDisplayMetrics().density;

        screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;

        // initView has to follow the size conversion because it sizes the view from buttonSize,
        // and attachView needs the view that initView creates.
        initView();
        attachView();
        passengerId = pId;
        model = Devices.getDeviceNameBest();
        os = "android " + Build.VERSION.RELEASE;
        toastUtil = new ToastUtil(mActivity);
    }


    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public void initView() {
        supportView = LayoutInflater.from(mActivity).inflate(R.layout.support_button, null);
        // Square FrameLayout params, so attachView can cast them after adding the view to the
        // content frame.
        supportView.setLayoutParams(new FrameLayout.LayoutParams((int) buttonSize, (int) buttonSize));
        supportView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    timeTouchDown = System.currentTimeMillis();
                    // Touch offset inside the button, subtracted while dragging so the button does
                    // not jump under the finger.
                    deltaX = event.getX();
                    deltaY = event.getY();

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // New margins are the finger's screen position minus the down offset, clamped
                    // to [0, screen - buttonSize]. On a 1080 px wide screen with a 150 px button,
                    // the left margin stays between 0 and 930.
                    float newMarginLeft = event.getRawX() - deltaX;
                    float newMarginTop = event.getRawY() - deltaY;
                    if (newMarginLeft < 0)
                        newMarginLeft = 0;
                    if (newMarginLeft > screenWidth - buttonSize)
                        newMarginLeft = screenWidth - buttonSize;
                    if (newMarginTop < 0)
                        newMarginTop = 0;
                    if (newMarginTop > screenHeight - buttonSize)
                        newMarginTop = screenHeight - buttonSize;
                    FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) supportView.getLayoutParams());
                    lp.setMargins((int) newMarginLeft, (int) newMarginTop, 0, 0);
                    supportView.setLayoutParams(lp);
                    supportView.requestLayout();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only a touch shorter than 100 ms counts as a click; it hides the
                    // notification badge and calls the listener, and the button still snaps to an
                    // edge afterwards.
                    if (System.currentTimeMillis() - timeTouchDown < 100) {
                        supportView.findViewById(R.id.tv_notify).setVisibility(View.GONE);
                        if (mOnClickListener != null)
                            mOnClickListener.onClick(supportView);
                    }
                    moveToEdge();
                }
                // Consuming every event keeps the move and up events coming to this view.
                return true;
            }
        });
    }

    public ImageView getImageView() {
        return supportView != null ? (ImageView) supportView.findViewById(R.id.imvBackGame) : null;
    }

    public void attachView() {
        // Set layout params
        ((FrameLayout) mActivity.findViewById(android.R.id.content)).addView(supportView);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) supportView.getLayoutParams();
        // Starts flush with the right edge, a quarter of the way down the screen.
        lp.leftMargin = (int) (screenWidth - buttonSize);
        lp.topMargin = screenHeight / 4;

        supportView.requestLayout();
    }

    public void showButton() {
        supportView.setVisibility(View.VISIBLE);
    }

    public void hideButton() {
        supportView.setVisibility(View.GONE);
    }

    public boolean isShow() {
        // False when the view was never created or is hidden or gone.
        return (supportView != null && supportView.getVisibility() == View.VISIBLE) ? true : false;
    }

    public void moveToEdge() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) supportView.getLayoutParams();
        // minMargin becomes the smallest of the distances to the left, top, right and bottom
        // edges. On a 1080x1920 screen with a 150 px button at left 100, top 800, these are 100,
        // 800, 830 and 970, so the left edge wins.
        int minMargin = lp.leftMargin > lp.topMargin ? lp.topMargin : lp.leftMargin;
        if (minMargin > (screenWidth - lp.leftMargin - buttonSize))
            minMargin = (int) (screenWidth - lp.leftMargin - buttonSize);
        if (minMargin > (screenHeight - lp.topMargin - buttonSize))
            minMargin = (int) (screenHeight - lp.topMargin - buttonSize);
        final int finalMinMargin = minMargin;
        Animation animation = null;
        // Edges are tried in the order left, top, right, bottom, so on a tie the earlier side is
        // chosen.
        if (finalMinMargin == lp.leftMargin) {
            animation = new Animation() {
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) supportView.getLayoutParams());
                    // Moves from the current margin at t = 0 to 0 at t = 1; in the example above,
                    // the left margin goes from 100 to 0.
                    lp.leftMargin = (int) (finalMinMargin * (1 - interpolatedTime));
                    supportView.requestLayout();
                }
            };
        } else if (finalMinMargin == lp.topMargin) {
            animation = new Animation() {
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) supportView.getLayoutParams());
                    lp.topMargin = (int) (finalMinMargin * (1 - interpolatedTime));
                    supportView.requestLayout();
                }
            };
        } else if (finalMinMargin == (int) (screenWidth - lp.leftMargin - buttonSize)) {
            animation = new Animation() {
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) supportView.getLayoutParams());
                    // At t = 0 this equals the current left margin, and at t = 1 it equals
                    // screenWidth - buttonSize, flush with the right edge.
                    lp.leftMargin = (int) ((screenWidth - (buttonSize + finalMinMargin)) + (finalMinMargin * interpolatedTime));
                    supportView.requestLayout();
                }
            };
        } else if (finalMinMargin == (int) (screenHeight - lp.topMargin - buttonSize)) {
            animation = new Animation() {
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) supportView.getLayoutParams());
                    lp.topMargin = (int) ((screenHeight - (buttonSize + finalMinMargin)) + (finalMinMargin * interpolatedTime));
                    supportView.requestLayout();
                }
            };
        }
        if (animation != null) {
            animation.setDuration(200);
            // The overshoot interpolator pushes t past 1 for a moment, so the button goes slightly
            // past the edge and springs back.
            animation.setInterpolator(new OvershootInterpolator());
            supportView.startAnimation(animation);
        }
    }

    public void onDestroy() {
        // Only sets the flag read by the feedback response handlers; the view stays attached.
        isDestroyed = true;
    }

    public void initOnClick() {
        // Replaces any listener set through setOnClickListener.
        mOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                showDialogFeedBack();
            }
        };
    }

    private void showDialogFeedBack() {
        final MyDialog dialog = new MyDialog(mActivity);
        dialog.setTitle(mActivity.getString(R.string.title_feedback));
        // The dialog's body text is hidden, and a five-line input with a hint is used for the
        // feedback instead.
        dialog.getBodyTextView().setVisibility(View.GONE);
        dialog.setVisibleEditName(mActivity.getString(R.string.hint_feedback));
        dialog.getBodyEditName().setLines(5);
        dialog.setOnClickListenerCancel(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnClickListenerOk(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String feedback = dialog.getEditName();
                // Empty feedback shows a toast and leaves the dialog open; otherwise the dialog
                // stays open until the request succeeds.
                if (TextUtils.isEmpty(feedback)) {
                    showToastText(mActivity.getString(R.string.error_miss_filed));
                } else {
                    sendFeedBack(feedback, dialog);
                }
            }
        });
        dialog.show();

    }

    private void sendFeedBack(String feedback, final Dialog dialog) {
        if (mActivity != null) {
            // The progress dialog is created on first use and reused for later requests.
            if (mPrgdl == null)
                mPrgdl = new MyProgressDialog(mActivity);
            StringEntity se = null;
            try {
                JSONObject jo = new JSONObject();
                // Request body: the service name, passenger id, device model, OS, app type and the
                // feedback text, sent as UTF-8 JSON.
                jo.put("serviceName", "API_SEND_FEEDBACK");
                jo.put("passengerId", passengerId);
                jo.put("model", model);
                jo.put("os", os);
                jo.put("appType", "PASSENGER");
                jo.put("feedback", feedback);
                Util.LOGD("Data: ", jo.toString());
                se = new StringEntity(jo.toString(), "UTF-8");
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }
            MposRestClient.getInstance(mActivity).post(
                    mActivity,
                    Config.API_ML_2,
                    se,
                    "application/json; charset=utf-8",
                    new MyAsyncHttpResponseHandler(mActivity) {

                        @Override
                        public void onStart() {
                            // Initiated the request
                            super.onStart();
                            // The loading indicator stays visible until one of the callbacks below
                            // hides it.
                            mPrgdl.showLoading("");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBytes,
                                              Throwable throwable) {
                            // The activity's windows are gone once it is destroyed.
                            if (isDestroyed)
                                return;
                            // Hide Progress Dialog
                            mPrgdl.hideLoading();
                            // On failure, an error popup is shown on top and the feedback dialog
                            // stays open, so the text can be sent again.
                            MyDialogShow
                                    .showDialogError(mActivity);
                        }

                        @Override
                        public void onFailTimeout() {
                            // A timeout only hides the loading indicator, without an error dialog.
                            if (!isDestroyed)
                                mPrgdl.hideLoading();
                        }

                        @Override
                        public void onSuccessOk(int statusCode,
                                                Header[] headers, byte[] responseBytes) {
                            if (isDestroyed)
                                return;
                            mPrgdl.hideLoading();
                            showToastText(
                                    mActivity.getString(R.string.alert_success_feedback));
                            // The feedback dialog is closed only after a successful response.
                            dialog.dismiss();
                        }
                    });
        }
    }

    private void showToastText(String noti) {
        // No toast is shown when toastUtil has not been created.
        if (toastUtil != null)
            toastUtil.showToast(noti);
    }

}
