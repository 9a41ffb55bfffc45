/*
 * Fills each row of a ListView from one StatusItem. The constructor hands ArrayAdapter the row
 * layout and the list. getView reuses the recycled row when one is given, then sets the item's
 * text in the app's Roboto font and its icon from the item's resource id.
 */
package io.elteren.shutapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.elteren.shutapp.App;
import io.elteren.shutapp.R;
import io.elteren.shutapp.data.StatusItem;

import java.util.ArrayList;

/**
 * Lines of a group session's status list: the icon and the text of each StatusItem.
 */
public class StatusAdapter extends ArrayAdapter<StatusItem> {

    public StatusAdapter(Context context, ArrayList<StatusItem> items) {
        super(context, R.layout.item_status, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to recycle, so one is inflated without being
        // attached; the ListView attaches the returned view itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_status, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.text);
        text.setTypeface(App.fontRobotoRegular);
        text.setText(getItem(position).getStatus());
        ((ImageView) convertView.findViewById(R.id.image)).setImageResource(getItem(position).getIcon());
        return convertView;
    }
}
