/*
 * Shows past Shutapps sessions in a list, one row per session. Each row shows the start date, the
 * duration, the creator's avatar, marks for the current user and the creator, and a sideways strip
 * of the other participants. getView reuses rows through a ViewHolder kept in the view's tag and
 * derives the start date by subtracting the session's age in seconds from the current time.
 * Statuses are looked up in the session's user-status map by user id and compared with UserStatus
 * codes, and the current user's id comes from the Profile singleton. Tapping a row where the
 * current user succeeded opens a share dialog with the date and length.
 */
package io.elteren.shutapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import io.elteren.shutapp.App;
import io.elteren.shutapp.R;
import io.elteren.shutapp.data.Profile;
import io.elteren.shutapp.data.UserAndStatus;
import io.elteren.shutapp.data.enums.UserStatus;
import io.elteren.shutapp.data.service.Shutapps;
import io.elteren.shutapp.data.service.User;
import io.elteren.shutapp.fragments.dialogs.ShareDialog;
import io.elteren.shutapp.util.RoundedPinkTransform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class StatsAdapter extends ArrayAdapter<Shutapps> {

    /**
     * This is kept as an Activity rather than a plain Context because the share dialog needs its
     * fragment manager.
     */
    private Activity context;

    public StatsAdapter(Activity context, ArrayList<Shutapps> items) {
        // Rows use item_statistics. ArrayAdapter holds the items, and getItem reads from them.
        super(context, R.layout.item_statistics, items);
        this.context = context;
    }

    /**
     * The class is static, so rows hold no reference to the adapter. ButterKnife fills its
     * annotated fields from the row view.
     */
    static class ViewHolder {
        @InjectView(R.id.day)               TextView mDay;
        @InjectView(R.id.month)             TextView mMonth;
        @InjectView(R.id.year)              TextView mYear;
        @InjectView(R.id.date)              RelativeLayout mDate;
        @InjectView(R.id.check)             ImageView mCheck;
        @InjectView(R.id.duration)          TextView mDuration;
        @InjectView(R.id.min)               TextView mMin;
        @InjectView(R.id.recyclerview)      RecyclerView mRecyclerView;
        @InjectView(R.id.image)             ImageView mUserImage;
        @InjectView(R.id.indicator)         ImageView mIndicator;
        @InjectView(R.id.container)         RelativeLayout mContainer;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        final ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_statistics, parent, false);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the views
            holder = (ViewHolder) convertView.getTag();
        }

        // Hook up date
        // convert created seconds
        DateTime dateNow = new DateTime();
        // The age in seconds is cast to int before it is subtracted. For example, an age of 90000
        // seconds gives a time 25 hours before now.
        DateTime date = dateNow.minusSeconds((int) getItem(position).getCreatedSecondsAgo());
        // In these Joda patterns, dd is the two-digit day, MMM the short month name in the default
        // locale, and yyyy the four-digit year.
        holder.mDay.setText(date.toString("dd"));
        holder.mMonth.setText(date.toString("MMM"));
        holder.mYear.setText(date.toString("yyyy"));
        holder.mDay.setTypeface(App.fontBook);
        holder.mMonth.setTypeface(App.fontRegular);
        holder.mYear.setTypeface(App.fontBook);
        holder.mDuration.setTypeface(App.fontBook);
        holder.mMin.setTypeface(App.fontRegular);

        // add on click to container
        // SHOW A SHARE BOX But only if you're successful
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("CLICKKKKK");
                // Nothing happens unless the item exists and the current user's status is SUCCESS.
                // The current user must have an entry in the status map, because the stored
                // Integer is unboxed for the comparison.
                if(getItem(position) != null && getItem(position).getUserStatuses().get(Profile.getInstance(context).getId()) == UserStatus.SUCCESS.getValue()) {
                    float duration = getItem(position).getDuration();
                    // Splits the duration in seconds into whole hours and leftover minutes. For
                    // example, 5430 seconds gives 1 hour, then 1830 seconds left, which is 30
                    // minutes. The else branch yields 0, the same as the division would.
                    int hour = (int) (duration / 3600);
                    int minutes;
                    if ( duration % 3600 != 0 ){
                        minutes = (int) ((duration % 3600) / 60);
                    } else {
                        minutes = 0;
                    }

                    // Get date
                    DateTime now = DateTime.now();
                    DateTime then = now.minusSeconds((int) getItem(position).getCreatedSecondsAgo());
                    // The date is built as MM/dd followed by a two-digit year.
                    String date = then.toString("MM/dd") + "/" + then.toString("yy");

                    ShareDialog newFragment = ShareDialog.newInstance(date, hour, minutes);
                    newFragment.show(context.getFragmentManager(), "dialog");
                }
            }
        });

        // Hook up duration
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Formatting the duration as a clock time in GMT turns seconds into hours and minutes with
        // no zone shift, so 5430 seconds becomes 01:30. HH runs from 00 to 23, so a day or more
        // starts again at 00.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String duration = dateFormat.format(TimeUnit.SECONDS.toMillis(getItem(position).getDuration()));
        holder.mDuration.setText(duration);

        // Hook up min(s)
        if(getItem(position).getDuration() >= 3600) {
            holder.mMin.setText(context.getResources().getString(R.string.time_hrs));
        } else {
            holder.mMin.setText(context.getResources().getString(R.string.time_min));
        }

        // Hook up creator's image
        ImageView creatorImage = holder.mUserImage;
        // The avatar uses the same transform as ImageAdapter rows but passes 100 in place of 50,
        // and it is resized to 200 by 200.
        Picasso.with(context).load(getItem(position).getCreator().getAvatarUrl())
                .centerCrop()
                .transform(new RoundedPinkTransform(context, 100, 0, true))
                .resize(200, 200)
                .into(creatorImage);

        // Hook up check
        if (getItem(position).getUserStatuses().get(Profile.getInstance(context).getId()) == UserStatus.SUCCESS.getValue()) {
            // Any status other than SUCCESS, not only a failure, shows the fail icon. The current
            // user again needs an entry in the map for the unboxing.
            holder.mCheck.setBackgroundResource(R.drawable.icon_check);
        } else {
            holder.mCheck.setBackgroundResource(R.drawable.icon_fail);
        }

        // Hook up indicator
        if (getItem(position).getUserStatuses().get(getItem(position).getCreator().getId()) == UserStatus.SUCCESS.getValue()) {
            // The creator's own status chooses the indicator: SUCCESS shows confirmed, and any
            // other code shows declined.
            holder .mIndicator.setBackgroundResource(R.drawable.ui_friend_confirmed);
        } else {
            holder .mIndicator.setBackgroundResource(R.drawable.ui_friend_declined);
        }

        // Hook up recyclerview
        holder.mRecyclerView.setLayoutManager(getLayoutManager());
        // The users who are not the creator, with their statuses
        ArrayList<UserAndStatus> friends = new ArrayList<>();
        Map<String, Integer> map = getItem(position).getUserStatuses();
        for (User u: getItem(position).getUsers()) {
            // Only the creator is skipped. A user listed twice becomes two entries, each with the
            // status stored under their id.
            if(!u.getId().equals(getItem(position).getCreator().getId()) ) {
                friends.add(new UserAndStatus(u, map.get(u.getId())));
            }
        }

        // Check if there are any friends to show
        if(friends.size() != 0) {
            holder.mRecyclerView.setVisibility(View.VISIBLE);
            // The friend list is built fresh on each bind, so no two rows share one list. The
            // strip's adapter shows status badges because it uses the default setting.
            holder.mRecyclerView.setAdapter(new ImageAdapter(context, friends));
        } else {
            // The strip is hidden when the creator is the only user, so the row takes no space for
            // an empty strip.
            holder.mRecyclerView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private RecyclerView.LayoutManager getLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // With a horizontal layout the participants scroll sideways, and scrollToPosition(0)
        // starts the strip at the first one.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        return layoutManager;
    }
}
