/*
 * A dialog over the dialog_insurance_pti layout with OK and Cancel buttons, an optional
 * more-details link and a web view behind a loading overlay. The layout is set up once, and a
 * global layout listener then calls adjustDialog after each layout pass to keep the window within
 * 80% of the screen in each direction. loadUrl shares the loadingFinished and redirect flags
 * across its WebViewClient callbacks. The overlay goes away only when the last page of a redirect
 * chain finishes, and a load error closes the dialog.
 */
package vn.galvevik.customview;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.galvevik.mailinhgrab.R;
import vn.galvevik.utils.Util;

public class MyDialogInsurance extends Dialog {
    Button btnOk;
    Button btnCancel;
    TextView tvMoreDetails;

    String TAG = "MyDialogWeb";
    private boolean setContentCustom = false;
    /**
     * Shared by the web view callbacks: loadingFinished is false while a page loads, and redirect
     * marks a new URL that started before the previous page finished.
     */
    private boolean loadingFinished = true;
    private boolean redirect = false;
    boolean firstAdjust = false;

    public MyDialogInsurance(Context context) {
        super(context);
    }

    public MyDialogInsurance(Context context, int theme) {
        super(context, theme);
    }

    protected MyDialogInsurance(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentCustom();
    }

    private void setContentCustom() {
        if (!setContentCustom) {
            setContentCustom = true;
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.dialog_insurance_pti);

            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            // The listener stays registered, so adjustDialog runs after every layout of the
            // window, not just the first.
            getWindow().getDecorView().getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onGlobalLayout() {
                            adjustDialog();
                        }
                    });

            btnOk = (Button) findViewById(R.id.ok);
            btnCancel = (Button) findViewById(R.id.cancel);
            tvMoreDetails = (TextView) findViewById(R.id.tv_more_details);
        }
    }

    /**
     * btnOk, btnCancel and tvMoreDetails are only assigned inside setContentCustom, so that call must come first.
     */
    public void setOnclickBtnOk(View.OnClickListener onclickBtnOk) {
        setContentCustom();
        btnOk.setOnClickListener(onclickBtnOk);
    }

    public void setOnclickBtnCancel(View.OnClickListener onclickBtnCancel) {
        setContentCustom();
        btnCancel.setOnClickListener(onclickBtnCancel);
    }

    /**
     * Until this is called the link stays as the layout leaves it.
     */
    public void setOnClickMoreDetail(View.OnClickListener onClickMoreDetail) {
        setContentCustom();
        // The link shows only once it has something to do.
        tvMoreDetails.setVisibility(View.VISIBLE);
        tvMoreDetails.setOnClickListener(onClickMoreDetail);
    }

    /**
     * A null or empty url does nothing and returns false. Otherwise this returns true once the
     * load has started, not when it finishes.
     */
    public boolean loadUrl(String url) {
        boolean success = false;
        if (!TextUtils.isEmpty(url)) {
            setContentCustom();
            final LinearLayout llLoading = (LinearLayout) findViewById(R.id.ll_loading);
            // The overlay stays up until onPageFinished decides the chain is done, or until an
            // error closes the dialog.
            llLoading.setVisibility(View.VISIBLE);
            final WebView webView = (WebView) findViewById(R.id.webView1);

            webView.setWebViewClient(new WebViewClient() {
                // Every link is loaded in this same web view. A URL that arrives while a page is
                // still loading sets redirect. For example, A starts and redirects to B:
                // onPageFinished(A) sees redirect, keeps loadingFinished false and clears
                // redirect, and then onPageFinished(B) sets it true and hides the overlay.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Util.LOGD(TAG, "Processing webview url click...");
                    if (!loadingFinished) {
                        redirect = true;
                    }

                    loadingFinished = false;
                    view.loadUrl(url);
                    // Returns true because the load has already been started here with
                    // view.loadUrl.
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Util.LOGD(TAG, "---onPageStarted: " + url);
                    loadingFinished = false;
                }

                public void onPageFinished(WebView view, String url) {
                    Util.LOGD(TAG, "Finished loading URL: " + url);
                    if (!redirect) {
                        loadingFinished = true;
                    }
                    if (loadingFinished && !redirect) {
                        llLoading.setVisibility(View.GONE);
                    } else {
                        redirect = false;
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    llLoading.setVisibility(View.GONE);
                    dismiss();
                    Util.LOGD(TAG, "Error: " + description);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    // An error for an image or script on the page leaves the loaded page up.
                    if (request.isForMainFrame()) {
                        llLoading.setVisibility(View.GONE);
                        dismiss();
                    }
                    Util.LOGD(TAG, "Error: ---<<<<");
                }
            });
            webView.loadUrl(url);
            success = true;
        }
        return success;
    }

    /**
     * The window is capped at 80% of the screen. For a 1080x1920 screen the caps are 864 and 1536.
     * A 1000x900 window gets width 864 and keeps its height, centred on screen.
     */
    private void adjustDialog() {
        Util.LOGD(TAG, "adjustDialog: ");
        firstAdjust = true;

        Window w = getWindow();

        int current_width = w.getDecorView().getWidth();
        int current_height = w.getDecorView().getHeight();

        WindowManager.LayoutParams lp = w.getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int max_width = (int) (dm.widthPixels * 0.8);
        int max_height = (int) (dm.heightPixels * 0.8);
        // Setting the attributes lays the window out again, which calls this again: only a window
        // over the cap is changed, or the layout passes never end.
        if (current_width <= max_width && current_height <= max_height) {
            return;
        }
        w.setGravity(Gravity.CENTER);

        if (current_width > max_width) {
            lp.width = max_width;
        }
        // The height is changed only when it is over the cap, so a short window keeps its own
        // height.
        if (current_height > max_height)
            lp.height = max_height;

        Util.LOGD(TAG, "adjustDialog: " + lp.height + " currHeight" + current_height);
        Util.LOGD(TAG, "adjustDialog: " + lp.width + " currHeight" + current_width);
        w.setAttributes(lp);
    }
}
