/*
 * Binds a list of messages to Android's built-in two-line row, with the message text on top and
 * its relative age below. A MessageHolder cached in each row's tag keeps the two views and the
 * bound item.
 */
package com.dorrono.ecsdk.ui.adapters;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorrono.ecsdk.api.model.event.ECEventBaseData;
import com.dorrono.ecsdk.api.model.event.ECEventData;

import java.util.List;

public class ECMessageListAdapter extends ArrayAdapter<ECEventBaseData> {
    public boolean mIsThread;

    public ECMessageListAdapter(Activity activity, List<ECEventBaseData> messages, boolean isThread) {
        super(activity, android.R.layout.simple_list_item_2, messages);
        mIsThread = isThread;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only freshly inflated rows get a holder; recycled rows reuse theirs.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            convertView.setTag(new MessageHolder(convertView));
        }
        MessageHolder holder = (MessageHolder) convertView.getTag();
        holder.item = getItem(position);
        // Every item must be an ECEventData, or this cast throws ClassCastException.
        holder.text.setText(((ECEventData) holder.item).message);
        holder.updateDate();
        return convertView;
    }

    public static class MessageHolder {
        final TextView text;
        final TextView date;
        ECEventBaseData item;

        MessageHolder(View row) {
            text = row.findViewById(android.R.id.text1);
            date = row.findViewById(android.R.id.text2);
        }

        public void updateDate() {
            // The text is relative to now, so an item dated five minutes ago reads as roughly five
            // minutes ago; calling this again refreshes it.
            date.setText(DateUtils.getRelativeTimeSpanString(item.date));
        }
    }
}
