/*
 * Base screen that, on resume, fetches a one-line JSON notice in the background and may show a
 * modal update dialog. Subclasses declare through setTypeScreen whether they are the login or the
 * main screen; login checks on every resume, and main checks only when the last update is over an
 * hour old. The fetch runs in ProcessUpdate, and the parsed reply goes to checkHaveUpdate, which
 * picks a dialog from the reply type, the stored notice number and the installed version code. The
 * stored notice number lives in SharedPreferences through setNotify and getNotify.
 */
package vn.galvevik.mailinhgrab;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.common.JsonParser;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.Util;

/**
 * nha notify & update
 *
 */
public abstract class HomeNotify extends BaseActivity {
    /**
     * Only the latest task is kept; onPause and onDestroy cancel it.
     */
    private ProcessUpdate processUpdate;
    public static final String PREFIX_NUM_OF_WIDGET = "LIBNOTIFY";

    private String url_notify;
    private String url_notify_backup_one;
    /**
     * Raw first line of the server reply, written on the background thread and read in
     * onPostExecute.
     */
    private String notify;

    String tag = "HomeNotify";

    DataStoreApp dataStoreApp;

    // save when acti is login
    protected String typeScreen = "";

    /**
     * Stores the last notice number the user acted on; commit writes it synchronously.
     */
    public static void setNotify(Context c, int index) {
        SharedPreferences settings = c.getSharedPreferences (PREFIX_NUM_OF_WIDGET, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("lib_kyc_notify", index);
        editor.commit();
    }

    public static int getNotify(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(PREFIX_NUM_OF_WIDGET, Context.MODE_PRIVATE);
        // Defaults to 1, so a notice has to carry ntf of 2 or more to count as new on a fresh
        // install.
        return prefs.getInt("lib_kyc_notify", 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before anything else so typeScreen is set by the time onResume reads it.
        setTypeScreen();

        dataStoreApp = new DataStoreApp(this);

        url_notify = Config.ntf;
        url_notify_backup_one = Config.ntf;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // main screen rechecks only if the last update is over 1h old
        if (typeScreen.equals("TYPE_SCREEN_LOGIN")){
            runCheckUpdate();
        } else if (typeScreen.equals("TYPE_SCREEN_MAIN")){
            // The threshold is 3,600,000 ms; for example, an update saved 90 minutes ago triggers
            // a check and one saved 30 minutes ago does not.
            if (System.currentTimeMillis() - dataStoreApp.getLastUpdate() > 1 * 60 * 60 * 1000){
                runCheckUpdate();
            }
        }
    }

    private void runCheckUpdate(){
        processUpdate = new ProcessUpdate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Util.LOGD(tag, "--processUpdate.executeOnExecutor--");
            // On newer systems the task goes to the thread pool, so it does not wait behind other
            // tasks in the serial queue.
            processUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Util.LOGD(tag, "--processUpdate.execute--");
            processUpdate.execute();
        }
    }

    /**
     * Subclasses assign typeScreen here; it runs during onCreate.
     */
    public abstract void setTypeScreen();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialogUpdate != null) {
            dialogUpdate.dismiss();
        }
        if (processUpdate != null){
            // cancel(true) interrupts the fetch and stops onPostExecute from running, so no dialog
            // appears after destroy.
            processUpdate.cancel(true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (processUpdate != null){
            // Cancelled on pause; the next onResume starts a new check if its condition still
            // holds.
            processUpdate.cancel(true);
        }

    }

    private class ProcessUpdate extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... strings) {
            try {
                Util.LOGD(tag, " start run process update ----");
                URL url = new URL(url_notify);
                URLConnection c = url.openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(10000);
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(c.getInputStream()))) {
                    // Only the first line is read, so the whole JSON reply has to fit on one line.
                    notify = in.readLine();
                }

                if (!checkJson(notify)) {
                    try {
                        url = new URL(url_notify_backup_one);
                        c = url.openConnection();
                        // The second attempt allows longer timeouts, 10 s to connect and 15 s to
                        // read, than the first one's 5 s and 10 s.
                        c.setConnectTimeout(10000);
                        c.setReadTimeout(15000);
                        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()))) {
                            notify = in.readLine();
                        }
                    } catch (Exception e) {
                        Util.LOGE(tag,"error:" + e.getMessage());
                        return false;
                    }
                }

            } catch (IOException e) {
                Util.LOGE(tag,"error:" + e.getMessage());
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                // Runs on the UI thread, so showing the dialog from here is allowed.
                if (checkJson(notify)) {
                    checkHaveUpdate(notify);
                }

            }
            super.onPostExecute(aBoolean);
        }
    }

    public boolean checkJson(String tmp) {
        try {
            new JSONObject(tmp);
            return true;
        } catch (JSONException | NullPointerException e) {
            // An empty reply reads as null.
            return false;
        }
    }

    /**
     * With type 0 the dialog always shows and nothing is stored. Otherwise a notice whose ntf is
     * above the stored number shows and records ntf on OK, and failing that the dialog shows only
     * if the installed versionCode is below vc. Example: stored 1 and ntf 2 shows the notice once;
     * after OK stores 2, later checks fall through to the version compare.
     */
    private void checkHaveUpdate(String data) {
        try {
            JSONObject jRoot = new JSONObject(data);
            if (jRoot.has("android")) {

                JSONObject jAdr = jRoot.getJSONObject("android");

                int type = jAdr.getInt("type");
                String content;
                // English locales read content_en; every other language reads content_vi.
                if (Locale.getDefault().getLanguage().equals("en")) {
                    content = JsonParser.getDataJson(jAdr,"content_en");
                } else {
                    content = JsonParser.getDataJson(jAdr,"content_vi");
                }
                String link = JsonParser.getDataJson(jAdr,"link");

                if (type == 0) {
                    showDialogUpdateApp(content, link, -1);
                } else {
                    if (jAdr.getInt("ntf") > getNotify(getApplicationContext())) {
                        showDialogUpdateApp(content, link,jAdr.getInt("ntf"));
                    } else {
                        int vc = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        int vcOn = jAdr.getInt("vc");
                        if (vc < vcOn) {
                            showDialogUpdateApp(content, link, -1);
                        }
                    }
                }

            }
        } catch (Exception e) {
            // A missing type, ntf or vc key, or a failed package lookup, ends up here, and no
            // dialog is shown.
            e.printStackTrace();
            Util.LOGD(tag, "ERROR CHECK e" + e.toString());
        }
    }

    private Dialog dialogUpdate;

    /**
     * iNtf is -1 when there is no notice number to record, and the OK handler skips storing it in
     * that case.
     */
    private void showDialogUpdateApp(String content, final String link, final int iNtf) {
        final Dialog dialog = new Dialog(this,R.style.SpecialDialog);
        // A later check replaces the dialog an earlier one left showing.
        if (dialogUpdate != null) {
            dialogUpdate.dismiss();
        }
        dialogUpdate = dialog;
        LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_ntf, null);
        WebView webView = (WebView) dialogLayout.findViewById(R.id.webView1);
        // An empty content value falls back to the built-in optional-update message.
        webView.loadDataWithBaseURL(null, TextUtils.isEmpty(content) ? getString(R.string.ALERT_UPDATE_LATEST_VERSION_OPTIONAL_MSG): content, "text/html", "utf-8", null);

        ((Button)dialogLayout.findViewById(R.id.ok)).setText(getString(R.string.ALERT_BTN_UPDATE_NOW));
        dialogLayout.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking OK records the notice and opens the link, but it does not dismiss the
                // dialog.
                if (iNtf >= 0) {
                    setNotify(getApplicationContext(), iNtf);
                }
                try {
                    // A link that no app can open, such as an empty one, is caught here and shows
                    // an error toast.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HomeNotify.this, R.string.error_default, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Neither Back nor a touch outside closes the dialog, so OK is the only control.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogLayout);
        dialog.show();
    }

}
