package vn.galvevik.customview;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Base of the dialogs that carry their own toolbar: they fill the screen over a translucent
 * background, without a title bar.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }
}
