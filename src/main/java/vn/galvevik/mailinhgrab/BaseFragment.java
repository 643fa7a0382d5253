/*
 * Base fragment that keeps its host activity as a Context for subclasses; backPress forwards to
 * that activity's back handling.
 */
package vn.galvevik.mailinhgrab;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class BaseFragment extends Fragment {
    protected Context context;
    protected View view;
    protected LayoutInflater inflater;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

/**
 * context is set only in onAttach, so call this only after the fragment is attached.
 */
protected void backPress(){
((Activity)context).onBackPressed();
}
}
