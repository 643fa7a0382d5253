/*
 * Lists the child options of a VOV group in a RecyclerView and lets the user select at most one of
 * them. The selection lives in positionSelected: onBindViewHolder paints the check mark and text
 * colour from it, and each click toggles it and reports to the IClickItemChildVov listener. Every
 * bound holder is kept in arrayListViewHolder, so resetItemSelected can repaint all of them as
 * unselected.
 */
package vn.galvevik.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.galvevik.common.json.VovItemObj;
import vn.galvevik.mailinhgrab.R;

public class VovDetailChildAdapter extends RecyclerView.Adapter<VovDetailChildAdapter.ViewHolder> {

    private ArrayList<VovItemObj> arrItemChild;
    private IClickItemChildVov iClickItemChildVov;
    private Context context;
    /**
     * Gains the holder on every bind, so a holder bound several times appears several times, and
     * resetItemSelected walks every entry.
     */
    private ArrayList<ViewHolder> arrayListViewHolder = new ArrayList<>();
    /**
     * The selected row, or -1; a recycled holder takes its marks from this.
     */
    private int positionSelected = -1;

    public VovDetailChildAdapter(Context context, ArrayList<VovItemObj> arr,
                                 IClickItemChildVov iClickItemChildVov) {
        this.arrItemChild = arr;
        this.context = context;
        this.iClickItemChildVov = iClickItemChildVov;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_group_vov_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        final VovItemObj vovItemObj = arrItemChild.get(position);
        String nameChild = vovItemObj.getNameButton();
        // Shows the name with its first char upper-cased and the rest lower-cased, so "bUS LANE"
        // becomes "Bus lane". The name must be non-empty, or substring(0, 1) throws.
        viewHolder.tvNameChild.setText(nameChild.substring(0, 1).toUpperCase() + nameChild.substring(1).toLowerCase());
        // With positionSelected at 2, only the row at position 2 gets the check mark and the
        // selected colour. Every other row is painted normal.
        boolean selected = position == positionSelected;
        viewHolder.imgSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
        viewHolder.tvNameChild.setTextColor(ContextCompat.getColor(context,
                selected ? R.color.tvBgSelectedVOV : R.color.tvBgNormalVOV));

        // The listener captures the bound position, so a click reports whatever item sits at that
        // index in the list when the click happens.
        viewHolder.relativeLayoutParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is read from the check mark's visibility, which bind sets from
                // positionSelected; the item data holds no selected flag.
                if (viewHolder.imgSelected.getVisibility() == View.VISIBLE) {//hide image selected
                    viewHolder.imgSelected.setVisibility(View.GONE);
                    viewHolder.tvNameChild.setTextColor(ContextCompat.getColor(context, R.color.tvBgNormalVOV));
                    positionSelected = -1;
                    if (iClickItemChildVov != null) {
                        iClickItemChildVov.enableSendToVOV(Boolean.FALSE);
                    }
                } else {
                    // Clearing every tracked holder first removes the mark from the previously
                    // selected row before this row is marked.
                    resetItemSelected();
                    positionSelected = position;
                    viewHolder.imgSelected.setVisibility(View.VISIBLE);
                    viewHolder.tvNameChild.setTextColor(ContextCompat.getColor(context, R.color.tvBgSelectedVOV));
                    if (iClickItemChildVov != null) {
                        iClickItemChildVov.enableSendToVOV(Boolean.TRUE);
                    }
                }

                // Runs after either branch, so deselecting a row also reports its item.
                if (iClickItemChildVov != null) {
                    iClickItemChildVov.clickItemChildVov(arrItemChild.get(position));
                }
            }
        });

        // The last row hides its bottom line and the others show it, which also undoes a hidden
        // line on a reused holder.
        if (position == (arrItemChild.size() - 1)) {
            viewHolder.viewLineChild.setVisibility(View.GONE);
        } else {
            viewHolder.viewLineChild.setVisibility(View.VISIBLE);
        }
        arrayListViewHolder.add(viewHolder);
    }

    @Override
    public int getItemCount() {
        return arrItemChild == null ? 0 : arrItemChild.size();
    }

    /**
     * Sets no selection and paints every tracked holder unselected, without notifying the adapter
     * or the listener.
     */
    public void resetItemSelected() {
        //reset child
        positionSelected = -1;
        for (ViewHolder holder : arrayListViewHolder) {
            holder.tvNameChild.setTextColor(ContextCompat.getColor(context, R.color.tvBgNormalVOV));
            holder.imgSelected.setVisibility(View.GONE);
        }
    }

    public static class ViewHolder extends
            RecyclerView.ViewHolder {

        public RelativeLayout relativeLayoutParent;
        public TextView tvNameChild;
        public ImageView imgSelected;
        public View viewLineChild;

        public ViewHolder(View v) {
            super(v);

            relativeLayoutParent = (RelativeLayout) v.findViewById(R.id.rlt_parent_item_child);
            tvNameChild = (TextView) v.findViewById(R.id.tvNameTypeChild);
            imgSelected = (ImageView) v.findViewById(R.id.imgSelected);
            viewLineChild = v.findViewById(R.id.viewLineChildBottom);
        }
    }

    /**
     * enableSendToVOV receives true when a row becomes selected, and false when the selected row
     * is clicked again. In both cases clickItemChildVov follows with the clicked item.
     */
    public interface IClickItemChildVov {
        void clickItemChildVov(VovItemObj item);

        void enableSendToVOV(boolean isEnable);
    }
}
