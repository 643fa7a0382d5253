/*
 * Hosts the link-card fragment, opened in its map-launched mode, and reports the screen to
 * analytics under the name "LinkCard".
 */
package vn.galvevik.mailinhgrab;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import vn.galvevik.common.GaController;

public class LinkCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_card);

        // On recreation the fragment manager restores the existing fragment, so one is added only
        // on first creation to avoid a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, FragmentLinkCard.newInstance(FragmentLinkCard.FROM_MAP))
                    .commit();
        }

        // sent GA
        MyApplication application = (MyApplication) getApplication();
        GaController.sendTrackerScreenName(application.getDefaultTracker(), "LinkCard");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.link_card, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
