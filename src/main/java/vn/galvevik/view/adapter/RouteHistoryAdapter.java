/*
 * Feeds a ListView with past trips, one row per RouteInfo: driver name, car number, brand, amount
 * in VND, creation time, rating, start and optional end location, an avatar, and an optional
 * insurance block. The list can be swapped with setArrRoute or refilled with addData. Neither
 * notifies the view, so the caller must call notifyDataSetChanged afterwards. getView reuses rows
 * through a ViewHolder kept in the row's tag, and on each bind it sets or hides every part.
 * Avatars load through the Universal Image Loader singleton, with display options fetched once
 * from the application.
 */
package vn.galvevik.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import vn.galvevik.common.json.RouteInfo;
import vn.galvevik.mailinhgrab.MyApplication;
import vn.galvevik.mailinhgrab.R;
import vn.galvevik.utils.Util;

/**
 * Route History Adapter
 */
public class RouteHistoryAdapter extends BaseAdapter {
    private final String TAG = RouteHistoryAdapter.class.getName();
    private LayoutInflater inflater = null;
    private ArrayList<RouteInfo> arrRoute;

    private Context context;
    /**
     * Source of the image display options, which are read lazily on the first getView.
     */
    private MyApplication myApplication;
    /**
     * Null until the first getView, then reused for every avatar.
     */
    private DisplayImageOptions defaultOptions;


    public RouteHistoryAdapter(MyApplication myApplication, Context context, ArrayList<RouteInfo> arrRoute) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.arrRoute = arrRoute;
        this.context = context;
        this.myApplication = myApplication;
    }

    /**
     * Replaces the list reference without copying it or notifying the view.
     */
    public void setArrRoute(ArrayList<RouteInfo> arrItem) {
        this.arrRoute = arrItem;
    }

    @Override
    public int getCount() {
        return arrRoute != null ? arrRoute.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return arrRoute != null ? arrRoute.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Refills the current list in place with newArr's items, or makes a new list if none is set.
     * The stored list may be the one the caller passed in, so clearing it also empties the
     * caller's list. newArr must not be null, since addAll throws on null.
     */
    public void addData(ArrayList<RouteInfo> newArr) {
        if (arrRoute != null) {
            arrRoute.clear();
        } else {
            arrRoute = new ArrayList<>();
        }
        arrRoute.addAll(newArr);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_route_history, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RouteInfo item = arrRoute.get(position);

        holder.tvName.setText(item.fullName);
        holder.tvCarNo.setText(item.carNo);
        holder.tvBrand.setText(item.brand);
        // The amount text is zenMoney's output followed by " VND".
        holder.tvAmount.setText(String.format("%s%s", Util.zenMoney(item.amount), " VND"));
        holder.tvTime.setText(item.createdDate);

        // An empty or non-numeric rating shows an empty bar, not a recycled row's rating; a parse
        // failure is only printed to stderr.
        holder.rating.setRating(0);
        try {
            if (!TextUtils.isEmpty(item.rating)) {
                holder.rating.setRating(Float.parseFloat(item.rating));
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        holder.tvStartLocation.setText(String.format("%s: %s", context.getString(R.string.txt_start_location), item
                .startLocation));

        // A null or empty end location hides this line, and the else branch also hides it on a
        // reused row that showed one.
        if (!TextUtils.isEmpty(item.endLocation)) {
            holder.tvEndLocation.setText(String.format("%s: %s", context.getString(R.string.txt_end_location), item
                    .endLocation));
            holder.tvEndLocation.setVisibility(View.VISIBLE);
        } else {
            holder.tvEndLocation.setVisibility(View.GONE);
        }

        // Options are fetched on first use rather than in the constructor, then kept for every
        // later row.
        if (defaultOptions == null) {
            defaultOptions = myApplication.getImgOptCache();
        }

        // Loads the avatar from avatarUrl into the thumb view through the shared ImageLoader
        // instance, using the cached options.
        ImageLoader.getInstance().displayImage(item.avatarUrl, holder.imvThumb, defaultOptions);

        // Only the exact string "1" shows the insurance block, its spacer and the insurance
        // amount. Null or any other value hides both views and leaves the amount text untouched.
        if ("1".equals(item.isPtiInsurance)) {
            holder.vInsurance.setVisibility(View.VISIBLE);
            holder.lineSpaceInsurance.setVisibility(View.VISIBLE);
            holder.tvAmountPti.setText(String.format("%s%s", Util.zenMoney(item.ptiInsuranceAmount), " VND"));
        } else {
            holder.vInsurance.setVisibility(View.GONE);
            holder.lineSpaceInsurance.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches a row's child views once per inflated row, so findViewById is not repeated on every
     * bind.
     */
    class ViewHolder {

        TextView tvName;
        TextView tvCarNo;
        TextView tvBrand;
        TextView tvAmount;
        TextView tvTime;
        TextView tvStartLocation;
        TextView tvEndLocation;
        ImageView imvThumb;
        RatingBar rating;

        TextView tvAmountPti;
        LinearLayout vInsurance;
        LinearLayout lineSpaceInsurance;


        ViewHolder(View rootView) {

            tvName = (TextView) rootView.findViewById(R.id.tv_name);
            tvCarNo = (TextView) rootView.findViewById(R.id.tv_car_no);
            tvBrand = (TextView) rootView.findViewById(R.id.tv_brand);
            tvAmount = (TextView) rootView.findViewById(R.id.tv_amount);
            tvTime = (TextView) rootView.findViewById(R.id.tv_time);
            tvStartLocation = (TextView) rootView.findViewById(R.id.tv_start_location);
            tvEndLocation = (TextView) rootView.findViewById(R.id.tv_end_location);
            imvThumb = (ImageView) rootView.findViewById(R.id.thumb);
            rating = (RatingBar) rootView.findViewById(R.id.ratingBar1);

            tvAmountPti = (TextView) rootView.findViewById(R.id.tv_insurance_amount);
            vInsurance = (LinearLayout) rootView.findViewById(R.id.v_insurance);
            lineSpaceInsurance = (LinearLayout) rootView.findViewById(R.id.v_line_insurance);

        }
    }
}
