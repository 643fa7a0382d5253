/*
 * Shows one icon per seat option, taking each icon's drawable resource from ObjSeat.curTypeCar,
 * and keeps a map fragment reference alongside the context. Each getView call inflates a new
 * item_option_seat row without reusing convertView, so no state carries over between rows. The
 * first item hides its v_left view, and every later item shows it.
 */
package vn.galvevik.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import vn.galvevik.common.json.ObjSeat;
import vn.galvevik.mailinhgrab.MLMapFragment;
import vn.galvevik.mailinhgrab.R;

public class SeatsAdapter2 extends BaseAdapter {
    Context context;
    MLMapFragment mlMap;
    ArrayList<ObjSeat> arrSeat;
    public SeatsAdapter2(Context context,MLMapFragment mlMap, ArrayList<ObjSeat> arrSeat) {
        this.context = context;
        this.mlMap = mlMap;
        this.arrSeat = arrSeat;
    }

    @Override
    public int getCount() {
        return this.arrSeat != null ? this.arrSeat.size() : 0;
    }

    @Override
    public ObjSeat getItem(int position) {
        // Typed getItem returns ObjSeat. It returns null only when the list itself is null, and a
        // position out of range still throws.
        return this.arrSeat != null ? this.arrSeat.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates through the parent's context, not the stored one.
        View vItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_seat, null);
        final ImageView ivTypeSeat = (ImageView) vItem.findViewById(R.id.iv_type_seat);
        ivTypeSeat.setBackgroundResource(arrSeat.get(position).curTypeCar);

        final View vLeft = vItem.findViewById(R.id.v_left);
        if (position == 0) {
            vLeft.setVisibility(View.GONE);
        } else {
            vLeft.setVisibility(View.VISIBLE);
        }

        return vItem;
    }
}
