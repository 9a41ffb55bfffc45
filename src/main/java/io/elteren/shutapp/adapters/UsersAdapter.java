/*
 * Shows User items as rows with an avatar, a display name and an add or remove indicator, grouped
 * under sticky headers keyed by the first character of each user's header text. Tapping a row
 * flips that user's selected flag in place, redraws the row's selection visuals and posts a
 * PersonCountEvent on the shared bus with the new state and the whole item list. Selection lives
 * on the User objects and getView reads it again on every call, so it survives row recycling.
 */
package io.elteren.shutapp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.squareup.picasso.Picasso;

import io.elteren.shutapp.App;
import io.elteren.shutapp.BusProvider;
import io.elteren.shutapp.R;
import io.elteren.shutapp.data.PersonCountEvent;
import io.elteren.shutapp.data.UserAndStatus;
import io.elteren.shutapp.data.service.User;
import io.elteren.shutapp.util.RoundedPinkTransform;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class UsersAdapter extends ArrayAdapter<User>
        implements StickyListHeadersAdapter {

    private Context context;
    private ArrayList<UserAndStatus> selectedUsers;

    /**
     * The items list goes to the ArrayAdapter base, which backs getItem and getItems.
     */
    public UsersAdapter(Context context, ArrayList<User> items, ArrayList<UserAndStatus> selectedUsers) {
        super(items);
        this.selectedUsers = selectedUsers;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new row is inflated only when the list offers no recycled view; attachToRoot is false
        // because the list itself adds the row to the parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_user, parent, false);
        }

        // A fresh holder is bound on every call, recycled view or not, and replaces whatever tag
        // the view carried.
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);
        holder.mName.setTypeface(App.fontRobotoRegular);
        holder.mName.setText(getItem(position).getDisplayName());
        // Both branches set the visuals from the item's flag, because a recycled view still shows
        // the previous user's state.
        if (getItem(position).isSelected()) {
            holder.mCircleBg.setVisibility(View.VISIBLE);
            holder.mIndicator.setBackground(context.getResources().getDrawable(R.drawable.icon_remove));
        } else {
            holder.mCircleBg.setVisibility(View.INVISIBLE);
            holder.mIndicator.setBackground(context.getResources().getDrawable(R.drawable.icon_add));
        }
        // centerCrop works against the 100x100 resize target, and Picasso runs the custom rounded
        // transform on the bitmap it has already resized.
        Picasso.with(context).load(getItem(position).getAvatarUrl())
                .centerCrop()
                .transform(new RoundedPinkTransform(context,
                        50, 0, true))
                .resize(100, 100)
                .into(holder.mImage);

        // The lambda captures this call's position and holder; setOnClickListener replaces any
        // earlier listener, so a recycled row always acts on its current item.
        convertView.setOnClickListener(view -> {
            if (getItem(position).isSelected()) {
                getItem(position).setSelected(false);
                holder.mCircleBg.setVisibility(View.INVISIBLE);
                holder.mIndicator.setBackground(context.getResources().getDrawable(R.drawable.icon_add));

                // false means a user was just deselected, and listeners receive the full item list
                // rather than only the selected users.
                BusProvider.getInstance().post(new PersonCountEvent(false, (ArrayList<User>) this.getItems()));
            } else {
                getItem(position).setSelected(true);
                holder.mCircleBg.setVisibility(View.VISIBLE);
                holder.mIndicator.setBackground(context.getResources().getDrawable(R.drawable.icon_remove));

                BusProvider.getInstance().post(new PersonCountEvent(true, (ArrayList<User>) this.getItems()));
            }
        });

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // The header holder is kept in the view's tag, so findViewById runs only when a header is
        // first inflated.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        holder.text.setText(getItem(position).getHeader());
        holder.text.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Users whose header text starts with the same character share one id and so one sticky
        // header; for example "Alpha" and "Atlas" both give 'A', which is 65. The header must be
        // non-empty, or subSequence throws.
        return getItem(position).getHeader()
                .subSequence(0, 1)
                .charAt(0);
    }

    /**
     * Keeps the header's text view across reuses of the same header row.
     */
    class HeaderViewHolder {
        TextView text;
    }

    static class ViewHolder {

        @InjectView(R.id.circleBg)
        ImageView mCircleBg;

        @InjectView(R.id.image)
        ImageView mImage;

        @InjectView(R.id.circularLayout)
        RelativeLayout mCircularLayout;

        @InjectView(R.id.name)
        TextView mName;

        @InjectView(R.id.indicator)
        ImageView mIndicator;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
