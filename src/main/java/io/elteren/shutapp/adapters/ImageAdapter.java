/*
 * Binds a list of users and their invitation statuses into RecyclerView rows, each with a round
 * avatar and an optional status badge. Each row inflates item_circle_image. onBindViewHolder reads
 * the user at the row's position and either loads the avatar through Picasso with a rounded pink
 * transform or shows the add button for the "add" marker. It then picks the badge from the user's
 * status code. The adapter keeps the caller's list by reference, so later changes to that list are
 * what getItemCount and binding read.
 */
package io.elteren.shutapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import io.elteren.shutapp.R;
import io.elteren.shutapp.data.UserAndStatus;
import io.elteren.shutapp.data.enums.UserStatus;
import io.elteren.shutapp.util.RoundedPinkTransform;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private ArrayList<UserAndStatus> mDataset;
    private Context context;
    /**
     * When this is false, every row keeps its badge hidden. The two-argument constructor leaves
     * the default of true.
     */
    private boolean showCheckmark = true;

    /**
     * Holds the avatar and badge views, found once per inflated row, so each later bind reuses
     * them without another lookup.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImage;
        public ImageView mIndicator;
        public ViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.image);
            mIndicator = (ImageView) itemView.findViewById(R.id.indicator);
        }
    }

    public ImageAdapter(Context context, ArrayList<UserAndStatus> myDataset) {
        mDataset = myDataset;
        this.context = context;
    }

    public ImageAdapter(Context context, ArrayList<UserAndStatus> myDataset, boolean showCheckmark) {
        mDataset = myDataset;
        this.context = context;
        this.showCheckmark = showCheckmark;
    }

    @Override
    public ImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated with attachToRoot false because the RecyclerView adds the row to
        // itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_circle_image, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String url = mDataset.get(position).getUser().getAvatarUrl();
        // The avatar URL "add" marks the add button, which uses a local drawable instead of a
        // loaded image; a reused row's avatar, shown or on its way, goes. The URL must not be
        // null, or equals throws.
        if(url.equals("add")) {
            Picasso.with(context).cancelRequest(holder.mImage);
            holder.mImage.setImageDrawable(null);
            holder.mImage.setBackground(context.getResources().getDrawable(R.drawable.btn_add));
        } else {
            // The add button's background is cleared first, so a row reused from the add button
            // does not show it behind the avatar.
            holder.mImage.setBackground(null);
            // The avatar is cropped to fill, rounded and scaled to 100 by 100 pixels. A new load
            // into the same ImageView replaces any earlier request for it.
            Picasso.with(context).load(url)
                    .centerCrop()
                    .transform(new RoundedPinkTransform(context, 50, 0, true))
                    .resize(100, 100)
                    .into(holder.mImage);

        }
        // INVITED shows waiting, DECLINED or FAILED declined, and ACCEPTED or SUCCESS confirmed.
        // Any other code shows none.
        holder.mIndicator.setVisibility(View.GONE);
        // The badge is hidden just above, so a reused row never keeps its previous user's badge
        // when this flag is false or no status matches.
        if(showCheckmark) {
            if (mDataset.get(position).getStatus() == UserStatus.INVITED.getValue()) {
                holder.mIndicator.setVisibility(View.VISIBLE);
                holder.mIndicator.setBackground(context.getResources().getDrawable(R.drawable.ui_friend_waiting));
            }
            if (mDataset.get(position).getStatus() == UserStatus.DECLINED.getValue() || mDataset.get(position).getStatus() == UserStatus.FAILED.getValue()) {
                holder.mIndicator.setVisibility(View.VISIBLE);
                holder.mIndicator.setBackground(context.getResources().getDrawable(R.drawable.ui_friend_declined));
            }
            if (mDataset.get(position).getStatus() == UserStatus.ACCEPTED.getValue() || mDataset.get(position).getStatus() == UserStatus.SUCCESS.getValue()) {
                holder.mIndicator.setVisibility(View.VISIBLE);
                holder.mIndicator.setBackground(context.getResources().getDrawable(R.drawable.ui_friend_confirmed));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The size is read from the shared list on every call, so items the caller adds or removes
        // change the count.
        return mDataset.size();
    }
}
