/*
 * Feeds a ListView with notification rows from a list the caller hands in, which the adapter keeps
 * by reference. getView inflates item_notification only when there is no row to reuse, and caches
 * its views in a ViewHolder stored as the row's tag. It then fills in the message and the
 * formatted time, and hides the bottom line on the last row.
 */
package vn.galvevik.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.galvevik.common.NotificationObject;
import vn.galvevik.mailinhgrab.R;
import vn.galvevik.utils.Util;

/**
 * Notification Adapter
 */
public class NotificationAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    /**
     * Scratch field overwritten on every getView call, so it holds only the item of the row bound
     * last.
     */
    NotificationObject item;
    ArrayList<NotificationObject> notificationObjectArrayList;

    public NotificationAdapter(Context context, ArrayList<NotificationObject> arr) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        notificationObjectArrayList = arr;
    }

    @Override
    public int getCount() {
        return notificationObjectArrayList != null ? notificationObjectArrayList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return notificationObjectArrayList != null ? notificationObjectArrayList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // holder attached as tag. Otherwise the holder from the earlier inflate is read back from
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notification, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        item = notificationObjectArrayList.get(position);

        holder.tvContent.setText(item.getMessage());
        // getTime must be a decimal string that fits a long, or parseLong throws
        // NumberFormatException.
        holder.tvTime.setText(Util.convertTimes(Long.parseLong(item.getTime())));

        // Only the last row hides its divider, so with 3 items position 2 hides it. The else
        // branch restores the divider on a reused row that was last before.
        if (position == (notificationObjectArrayList.size() - 1)) {
            holder.viewLine.setVisibility(View.GONE);
        } else {
            holder.viewLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    class ViewHolder {
        public TextView tvContent;
        public TextView tvTime;
        public View viewLine;

        public ViewHolder(View rootView) {
            tvContent = (TextView) rootView.findViewById(R.id.txt_notify_content);
            tvTime = (TextView) rootView.findViewById(R.id.txt_notify_time);
            viewLine = rootView.findViewById(R.id.viewLineBottom);
        }
    }
}
