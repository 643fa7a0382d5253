/*
 * Builds a list dialog of call centres from a parcelable list kept in the fragment arguments under
 * "arr_call_center". The factory writes that list, onCreateDialog reads it into arrCallCenter and
 * turns each entry into a row, and the click handler maps the row index back to the entry. The
 * arguments must come from the factory, since onCreateDialog reads them without a null check.
 */
package vn.galvevik.mailinhgrab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

import vn.galvevik.common.json.CityCallCenter;

/**
 * Lists the call centres in the given order as "city - phone"; a tap opens the dialer on that
 * number.
 */
public class DialogCallCenter extends DialogFragment {
    String tag = "DialogCallCenter";
    ArrayList<CityCallCenter> arrCallCenter;

    public static DialogCallCenter newInstanceDialogCallCenter(ArrayList<CityCallCenter> arr) {
        DialogCallCenter dialog = new DialogCallCenter();
        Bundle args = new Bundle();
        args.putParcelableArrayList("arr_call_center", arr);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reading from the arguments rather than keeping the list only in a field lets it survive
        // the fragment being recreated.
        arrCallCenter = getArguments().getParcelableArrayList("arr_call_center");
        String[] rows = new String[arrCallCenter.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = arrCallCenter.get(i).cityName + " - " + arrCallCenter.get(i).phoneNumber;
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.call_center_title)
                .setItems(rows, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index and matches arrCallCenter, because the rows were
                        // built in the same order. ACTION_DIAL opens the dialer with the number
                        // filled in but does not place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + arrCallCenter.get(which).phoneNumber));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
    }
}
