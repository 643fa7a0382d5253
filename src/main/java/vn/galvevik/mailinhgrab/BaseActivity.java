/*
 * Base for activities: logs each onStart and onStop and reports the same two transitions to Google
 * Analytics, so every subclass gets screen tracking.
 */
package vn.galvevik.mailinhgrab;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;

import vn.galvevik.utils.Util;

public class BaseActivity extends Activity {
    /**
     * Uses the runtime class, so each subclass logs under its own simple name.
     */
    String tag = this.getClass().getSimpleName();

    @Override
    protected void onStart() {
        super.onStart();
        Util.LOGI(tag,"--onStart()--BaseActivity----");
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Util.LOGI(tag,"--onStop()--BaseActivity----");
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
