/*
 * Shows each VOV item as a button in a RecyclerView, labelled with its name and filled with its
 * own background colour, and forwards a tap to the ItfClickItemVov listener. Each bind builds a
 * new rounded rectangle drawable, so rows share no drawable state.
 */
package vn.galvevik.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import vn.galvevik.common.json.VovItemObj;
import vn.galvevik.mailinhgrab.R;

public class VovRecyclerViewAdapter extends RecyclerView.Adapter<VovRecyclerViewAdapter.ViewHolder> {

    ArrayList<VovItemObj> arrItem;
    Context context;
    ItfClickItemVov itfClickItemVov;

    public VovRecyclerViewAdapter(Context context, ArrayList<VovItemObj> arr, ItfClickItemVov itf) {
        this.arrItem = arr;
        this.context = context;
        this.itfClickItemVov = itf;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_recycler_view_vov, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder vHolder, final int position) {

        final VovItemObj vovItemObj = arrItem.get(position);

        vHolder.btnFunction.setText(vovItemObj.getNameButton());

        // The corner radius of 6 is in pixels, as GradientDrawable takes it, so it does not scale
        // with screen density.
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(6);
        // getBg must be a colour string that Color.parseColor accepts, such as "#RRGGBB". Anything
        // else throws IllegalArgumentException.
        background.setColor(Color.parseColor(vovItemObj.getBg()));
        vHolder.btnFunction.setBackgroundDrawable(background);

        // Text is always black, whatever the background colour.
        vHolder.btnFunction.setTextColor(Color.BLACK);

        // Clicks are dropped when no listener was given. Otherwise the item at the bound position
        // is passed on.
        vHolder.btnFunction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itfClickItemVov != null) {
                    itfClickItemVov.clickItemVov(arrItem.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrItem == null ? 0 : arrItem.size();
    }

    public static class ViewHolder extends
            RecyclerView.ViewHolder {

        public Button btnFunction;

        public ViewHolder(View v) {
            super(v);

            btnFunction = (Button) v.findViewById(R.id.btn_function);
        }
    }

    public interface ItfClickItemVov {
        void clickItemVov(VovItemObj item);
    }
}
