/*
 * Shows a trip estimate in a dialog: the start and end names, the distance between two coordinates
 * and a fare worked out from that distance and the seat value of a MyLatlngObj. The factory packs
 * the five inputs into the fragment arguments. onCreateView reads them back, fills the four text
 * views and wires the single button to close the dialog.
 */
package vn.galvevik.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import vn.galvevik.common.json.MyLatlngObj;
import vn.galvevik.mailinhgrab.R;
import vn.galvevik.mailinhgrab.ViewToolBar;
import vn.galvevik.utils.MapsUtil;
import vn.galvevik.utils.Util;

public class DialogInfoEstimate extends BaseDialogFragment {

    Context context;
    ViewToolBar vToolBar;

    TextView tvStart;
    TextView tvEnd;
    TextView tvKm;
    TextView tvAmount;
    Button btnOk;

    MyLatlngObj bestLatlng;
    String startName;
    String endName;
    LatLng startLatlng;
    LatLng endLatlng;

    /**
     * Creates a dialog with no arguments, so every input field keeps its default: the names show
     * empty text and the amount stays 0.
     */
    public static DialogInfoEstimate newInstanceDialogInfoEstimate() {
        return new DialogInfoEstimate();
    }

    /**
     * The inputs travel in the argument Bundle, so they come back when the system recreates the
     * fragment. The keys here must match the ones read in onCreateView.
     */
    public static DialogInfoEstimate newInstanceDialogInfoEstimate(MyLatlngObj bestLatlng, String startName, String endName, LatLng startLatlng, LatLng endLatlng) {
        DialogInfoEstimate f = new DialogInfoEstimate();
        Bundle data = new Bundle();
        data.putSerializable("KEY_MYLATLNG_OBJ", bestLatlng);
        data.putString("KEY_SN", startName);
        data.putString("KEY_EN", endName);
        data.putParcelable("KEY_SLL", startLatlng);
        data.putParcelable("KEY_ELL", endLatlng);
        f.setArguments(data);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window animation style is set on the dialog's own window attributes before the
        // dialog is handed back.
        dialog.getWindow().getAttributes().windowAnimations = R.style.updownDialog;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_info_estimate, container);
        context = getActivity().getApplicationContext();

        vToolBar = new ViewToolBar(context, view);
        vToolBar.showTextTitle(getString(R.string.txt_estimate));

        // With no arguments the fields stay null, and the amount below stays 0.
        Bundle data = getArguments();
        if (data != null) {
            bestLatlng = (MyLatlngObj) data.getSerializable("KEY_MYLATLNG_OBJ");
            startName = data.getString("KEY_SN", "");
            endName = data.getString("KEY_EN", "");
            startLatlng = data.getParcelable("KEY_SLL");
            endLatlng = data.getParcelable("KEY_ELL");
        }

        tvStart = (TextView) view.findViewById(R.id.tv_location_start);
        tvEnd = (TextView) view.findViewById(R.id.tv_location_end);
        tvKm = (TextView) view.findViewById(R.id.tv_km);
        tvAmount = (TextView) view.findViewById(R.id.tv_amount);
        btnOk = (Button) view.findViewById(R.id.btn_action);

        tvStart.setText(startName);
        tvEnd.setText(endName);

        // calculate distance
        float resuilt[] = new float[1];
        // calculatorDistance writes its result into resuilt[0], and both the label and the fare
        // read it from there.
        MapsUtil.calculatorDistance(startLatlng, endLatlng, 0, resuilt);
        // The raw float string is the fallback if formatting throws. With %.2f, 3.14159 becomes
        // "3.14", and the decimal separator follows the default locale.
        String distance = "" + resuilt[0];
        try {
            distance = String.format("%.2f", resuilt[0]);
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }
        tvKm.setText(distance + " KM");

        // CALC AMOUNT input distance (km)
        int amount = 0;
        // Without bestLatlng no fare is computed, and the text shows 0 run through Util.zenMoney.
        if (bestLatlng != null) {
            amount = MapsUtil.calculatorAmount(resuilt[0], bestLatlng.seat);
        }

        tvAmount.setText(Util.zenMoney("" + amount) + " VND");

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismisDialog();
            }
        });

        return view;
    }

    private void dismisDialog() {
        dismiss();
    }

}
