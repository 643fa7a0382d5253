/*
 * Loads one of two configured web pages into a WebView and shows a loading overlay until the page,
 * including any redirects, has finished. The page type comes from the fragment arguments when they
 * are present, or else from setTypeLoad. onCreateView inflates the layout, initView sets up the
 * WebView and its back-key handling, and initData picks the URL, attaches a client that tracks
 * redirects and hides the overlay, and starts the load.
 */
package vn.galvevik.mailinhgrab;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import vn.galvevik.utils.Config;
import vn.galvevik.utils.Util;

public class FragmentWeb extends BaseFragment {

    String tag = "WebFragment";

    private View view;

    private WebView webView;

    private LinearLayout llLoading;

    /**
     * Zero or any value other than WEB_PRIVACY loads the guide page.
     */
    private int typeLoad = 0;

    /**
     * loadingFinished and redirect are shared by the WebViewClient callbacks, which use them to
     * tell the final page finish from a finish that is part of a redirect.
     */
    private boolean loadingFinished = true;

    private boolean redirect = false;

    // web privacy
    public static final int WEB_PRIVACY = 1;
    public static final int WEB_GUIDE = 2;

    /**
     * With no arguments typeLoad stays 0, so this instance shows the guide page unless setTypeLoad
     * is called first.
     */
    public static FragmentWeb newInstanceFragmentWeb(){
        return new FragmentWeb();
    }

    public static FragmentWeb newInstanceFragmentWeb(int type, int typeWeb){
        FragmentWeb fragment = new FragmentWeb();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_TYPE", type);
        bundle.putInt("KEY_TYPE_WEB", typeWeb);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.LOGD(tag, "------onCreate---");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.LOGD(tag, "------onCreate view---");
        view = inflater.inflate(R.layout.fragment_web, null, false);

        Bundle bundle = getArguments();
        if (bundle != null){
            // When arguments exist they overwrite any earlier setTypeLoad value; a missing key
            // gives 0, which means the guide.
            typeLoad = bundle.getInt("KEY_TYPE_WEB",0);
        }

        initView(view);
        initData();
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView(View view){

        webView = (WebView) view.findViewById(R.id.wv_content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The Back key moves back through WebView history while there is history; returning false
        // otherwise lets the host handle Back.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event is handled, so one press makes one goBack and not two.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        WebView wv = (WebView) v;
                        if (wv.canGoBack()) {
                            wv.goBack();
                            return true;
                        }
                    }
                }

                return false;
            }
        });

        llLoading = (LinearLayout) view.findViewById(R.id.ll_loading);

    }

    private void initData(){
        Util.LOGD(tag, "---typeload: " + typeLoad);
        String urlLoad = "";
        // Only WEB_PRIVACY selects the privacy page; every other value loads the guide.
        if (typeLoad == WEB_PRIVACY){
            urlLoad = Config.URL_PRIVACY;
        } else {
            urlLoad = Config.URL_GUIDE;
        }

        Util.LOGD(tag, "--------urlLoad: " + urlLoad);
        // The overlay is shown before loading starts and is hidden only by onPageFinished or
        // onReceivedError.
        llLoading.setVisibility(View.VISIBLE);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Util.LOGD(tag, "Processing webview url click...");
                // A link loaded while a page is still loading is treated as a redirect.
                if(!loadingFinished){
                    redirect = true;
                }

                loadingFinished = false;
                // Returning true after loading the URL ourselves keeps every navigation inside
                // this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Util.LOGD(tag, "---onPageStarted: " + url);

                loadingFinished = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Util.LOGD(tag,"Finished loading URL: " +url);

                // Example: page A redirects to B, so the finish for A arrives with redirect true,
                // the else branch resets redirect, and the overlay stays up; B's later finish then
                // sets loadingFinished and hides it.
                if(!redirect){
                    loadingFinished = true;
                }

                if(loadingFinished && !redirect){
                    //HIDE LOADING IT HAS FINISHED
                    llLoading.setVisibility(View.GONE);
                } else{
                    redirect = false;
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On an error the overlay is hidden so that it does not stay up indefinitely.
                llLoading.setVisibility(View.GONE);
                Util.LOGD(tag, "Error: " + description);
            }
        });

        webView.loadUrl(urlLoad);
    }

    /**
     * Takes effect only if called before onCreateView and only when no arguments are set.
     */
    public void setTypeLoad(int type){
        typeLoad = type;
    }

}
