/*
 * Shows a web page inside a dialog with a close button and a loading overlay, and keeps the window
 * within 80% of the screen in each direction. The content view is built once by setContentCustom,
 * which both onCreate and loadUrl call, so loading a page before the dialog is created also works.
 * loadUrl attaches a WebViewClient that uses loadingFinished and redirect to hide the overlay only
 * when the last page in a redirect chain has finished. Network errors, and HTTP errors on the main
 * frame, close the dialog. A global-layout listener runs adjustDialog after each layout pass to
 * cap the window size.
 */
package vn.galvevik.customview;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import vn.galvevik.mailinhgrab.R;
import vn.galvevik.utils.Util;

public class MyDialogWeb extends Dialog {
	String TAG = "MyDialogWeb";
	/**
	 * Guard that keeps setContentCustom from running its one-time setup twice.
	 */
	private boolean setContentCustom = false;
	/**
	 * loadingFinished and redirect are shared by the WebViewClient callbacks to tell a redirect
	 * apart from a finished page.
	 */
	private boolean loadingFinished = true;
	private boolean redirect = false;

	public MyDialogWeb(Context context) {
		super(context);
	}

	public MyDialogWeb(Context context, int theme) {
		super(context,theme);
	}

	protected MyDialogWeb(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentCustom();
	}
	private void setContentCustom() {
		// Only the first call does the setup, whether it comes from onCreate or from loadUrl.
		if (!setContentCustom) {
			setContentCustom = true;
			// The no-title feature has to be requested before setContentView, or Android rejects
			// the request.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_web);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Fires after every layout pass of the window, so the size cap is applied again
			// whenever the content grows.
			this.getWindow().getDecorView().getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						@Override
						public void onGlobalLayout() {
							adjustDialog();

						}
					});
			Button btnOk = ((Button)findViewById(R.id.ok));
			btnOk.setText(getContext().getString(R.string.btn_close));
			btnOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 MyDialogWeb.this.dismiss();
				}
			}); 
		}
	}
	/**
	 * Returns false and does nothing for a null or empty url; otherwise shows the loading overlay,
	 * installs the client and starts the load.
	 */
	public boolean loadUrl(String url)
	{
		boolean result = false;
		if (!TextUtils.isEmpty(url)) {
			setContentCustom();
			final LinearLayout llLoading = ((LinearLayout) findViewById(R.id.ll_loading));
			llLoading.setVisibility(View.VISIBLE);
			WebView webView = ((WebView) findViewById(R.id.webView1));
			webView.setWebViewClient(new WebViewClient() {
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                Util.LOGD(TAG, "Processing webview url click...");
	                	// A link followed while a page is still loading counts as a redirect. For
	                	// example, page A starts (loadingFinished false), then a redirect to B
	                	// sets redirect true; A finishing only resets redirect, and B finishing
	                	// hides the overlay.
	                	if (!loadingFinished)
						{
							redirect = true;
						}

						loadingFinished = false;
	                    view.loadUrl(url);
	                // Returning true stops the WebView from handling the URL itself; the explicit
	                // loadUrl above loads it in this same view.
	                return true;
	            }

	            @Override
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {
	                super.onPageStarted(view, url, favicon);
	                Util.LOGD(TAG, "---onPageStarted: " + url);
					loadingFinished = false;
	            }

	            public void onPageFinished(WebView view, String url) {
	                Util.LOGD(TAG,"Finished loading URL: " +url);
					// loadingFinished is only set when the finished page was not part of a
					// redirect.
					if (!redirect){ loadingFinished = true;}

					if (loadingFinished && !redirect) {
						llLoading.setVisibility(View.GONE);
					} else {
						redirect = false;
					}
	            }

	            @Override
	            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	                // Any load error hides the overlay and closes the dialog.
	                llLoading.setVisibility(View.GONE);
	                MyDialogWeb.this.dismiss();
	                Util.LOGD(TAG, "Error: " + description);
	            }
				// An HTTP error for the page itself closes the whole dialog; one for an image or
				// script on it does not.
				@Override
				public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
					super.onReceivedHttpError(view, request, errorResponse);
					if (request.isForMainFrame()) {
						llLoading.setVisibility(View.GONE);
						MyDialogWeb.this.dismiss();
					}
					Util.LOGD(TAG, "Error: ---<<<<");

				}
	        });
			webView.loadUrl(url);
			result = true;
		}




		return result;
	}
	boolean firstAdjust = false;
	/**
	 * Caps the window at 80% of the screen in each direction. With a 1080x1920 screen, the caps
	 * are 864x1536; a 1000x800 window has only its width set to 864.
	 */
	private void adjustDialog() {
		Util.LOGD("MyDialogWeb", "adjustDialog: ");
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
		if (current_width <= max_width && current_height <= max_height)
			return;
		w.setGravity(Gravity.CENTER);
		// Each direction is capped on its own, so a window that is only too tall keeps the width
		// it has.
		if (current_width > max_width)
			lp.width = max_width;
		if (current_height > max_height)
			lp.height = max_height;

		w.setAttributes(lp);
	}

}
