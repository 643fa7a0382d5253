/*
 * Shows one OccInfo: it reads the object from the launching intent as a serializable extra and
 * puts a FragmentOccInfo built from it into the container view.
 */
package vn.galvevik.mailinhgrab;

import android.app.FragmentManager;
import android.os.Bundle;

import vn.galvevik.common.json.OccInfo;

public class ActivityOcc extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity_occ);
        OccInfo occ =(OccInfo) getIntent().getSerializableExtra("o99.occ_info");
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.container, FragmentOccInfo.newInstance(occ)).commit();
    }
}
