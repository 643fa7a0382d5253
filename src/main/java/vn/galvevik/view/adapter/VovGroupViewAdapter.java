/*
 * Lists VOV groups in a RecyclerView, one name per row, and forwards a tapped group to the
 * IClickItemGroupVov listener. The adapter keeps no selection state. Each bind sets the name, the
 * click listener and the bottom line's visibility from the position alone.
 */
package vn.galvevik.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.galvevik.common.json.VovItemObjGroup;
import vn.galvevik.mailinhgrab.R;

public class VovGroupViewAdapter extends RecyclerView.Adapter<VovGroupViewAdapter.ViewHolder> {

    private ArrayList<VovItemObjGroup> arrItemGroup;
    private IClickItemGroupVov iClickItemGroupVov;
    private Context context;
    public VovGroupViewAdapter(Context context, ArrayList<VovItemObjGroup> arr,
                               IClickItemGroupVov iClickItemGroupVov) {
        this.arrItemGroup = arr;
        this.context = context;
        this.iClickItemGroupVov = iClickItemGroupVov;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_group_vov, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final VovItemObjGroup vovItemObjGroup = arrItemGroup.get(position);
        String nameGroup = vovItemObjGroup.getGroupName();
        // Capitalises only the first char and lower-cases the rest, so "tRAFFIC" becomes
        // "Traffic". An empty group name makes substring(0, 1) throw.
        viewHolder.tvNameGroup.setText(nameGroup.substring(0, 1).toUpperCase() + nameGroup.substring(1).toLowerCase());

        // A new listener is set on each bind, replacing the one from the holder's previous row.
        // When clicked, it reads the list at the bound position.
        viewHolder.relativeLayoutParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iClickItemGroupVov != null) {
                    iClickItemGroupVov.clickItemGroupVov(arrItemGroup.get(position));
                }
            }
        });

        // Only the last row, such as position 4 of 5, hides its divider. The else branch restores
        // the divider on reused holders.
        if (position == (arrItemGroup.size() - 1)) {
            viewHolder.viewLine.setVisibility(View.GONE);
        } else {
            viewHolder.viewLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return arrItemGroup == null ? 0 : arrItemGroup.size();
    }

    public static class ViewHolder extends
            RecyclerView.ViewHolder {

        public RelativeLayout relativeLayoutParent;
        public TextView tvNameGroup;
        public View viewLine;

        public ViewHolder(View v) {
            super(v);

            relativeLayoutParent = (RelativeLayout) v.findViewById(R.id.rlt_parent_item);
            tvNameGroup = (TextView) v.findViewById(R.id.tvSelectTitleGroup);
            viewLine = v.findViewById(R.id.viewLineGroupBottom);
        }
    }

    /**
     * Receives the group object of the clicked row. With a null listener, clicks do nothing.
     */
    public interface IClickItemGroupVov{
        void clickItemGroupVov(VovItemObjGroup item);
    }
}
