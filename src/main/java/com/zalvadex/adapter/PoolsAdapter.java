/*
 * Binds a list of Pool entries to rows using one of two layouts: pools the user has joined get a
 * leader layout with the user's place and points, and the rest get a creator layout.
 * getItemViewType and getViewTypeCount declare these two kinds, so a recycled view handed to
 * getView always has the layout that matches the pool's joined flag. getView inflates and tags a
 * ViewHolder when needed, fills the parts common to both layouts, then branches on isJoined to
 * show either the leader's or the creator's name, picture and initials. Picasso loads the images,
 * and each cleared image view also has its pending request cancelled.
 */
package com.zalvadex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvadex.activity.R;
import com.zalvadex.database.entity.Pool;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.ui.KnockoutHTF30JuniorWelterwtTextView;
import com.zalvadex.utility.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

public class PoolsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Pool> pools;
    /**
     * Nothing in this class reads or writes this field.
     */
    private String startDate;

    public PoolsAdapter(Context c, ArrayList<Pool> p) {
        this.context = c;
        this.pools = p;
    }

    @Override
    public int getCount() {
        return pools.size();
    }

    @Override
    public Pool getItem(int position) {
        return pools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns 0 for joined pools and 1 otherwise, which must stay within the range 0 to
     * getViewTypeCount() - 1.
     */
    @Override
    public int getItemViewType(int position) {
        Pool pool = pools.get(position);
        return pool.isJoined() ? 0 : 1;
    }

    /**
     * Must match the number of distinct values getItemViewType can return; the two layouts would
     * be mixed up during recycling if it were lower.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        Pool pool = pools.get(position);

        // The same test as getItemViewType, so the layout inflated here agrees with the type the
        // list uses to recycle this row.
        if (pool.isJoined()) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.list_item_pool_leader, parent, false);

                viewHolder.ivPoolCreatorLeader =
                        (ImageView) convertView.findViewById(R.id.ivPoolCreatorLeader);
                viewHolder.ivPoolImage =
                        (ImageView) convertView.findViewById(R.id.ivPoolImage);
                viewHolder.ivPoolTypeImage =
                        (ImageView) convertView.findViewById(R.id.ivPoolTypeImage);
                viewHolder.tvPoolName =
                        (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvPoolName);
                viewHolder.tvPoolType =
                        (KnockoutHTF30JuniorWelterwtTextView) convertView.findViewById(R.id.tvPoolType);
                viewHolder.tvDate =
                        (KnockoutHTF30JuniorWelterwtTextView) convertView.findViewById(R.id.tvDate);
                viewHolder.tvPoolCreatorLeader =
                        (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvPoolCreatorLeader);
                viewHolder.tvPoolCreatorLeaderInitials =
                        (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvPoolCreatorLeaderInitials);
                viewHolder.tvPoolCreatorInitials =
                        (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvPoolCreatorInitials);
                viewHolder.tvNoOfParticipiants =
                        (KnockoutHTF30JuniorWelterwtTextView) convertView.findViewById(R.id.tvNoOfParticipiants);
                viewHolder.tvLeaderPoints =
                        (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvLeaderPoints);
                viewHolder.tvUserPoints =
                        (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvUserPoints);
                viewHolder.gtvPoolPoints =
                        (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.gtvPoolPoints);
                // The leader layout is the only one that looks up gtvPoolPoints and
                // gtvPoolPointsOutOf; in creator holders they stay null and only the joined branch
                // below uses them.
                viewHolder.gtvPoolPointsOutOf =
                        (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.gtvPoolPointsOutOf);

                convertView.setTag(viewHolder);
            }

            // For a new row this reads back the holder just tagged; for a recycled row it is the
            // holder from that view's first inflation.
            viewHolder = (ViewHolder) convertView.getTag();

        } else {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.list_item_pool_creator, parent, false);

                viewHolder.ivPoolCreatorLeader =
                        (ImageView) convertView.findViewById(R.id.ivPoolCreatorLeader);
                viewHolder.ivPoolImage =
                        (ImageView) convertView.findViewById(R.id.ivPoolImage);
                viewHolder.ivPoolTypeImage =
                        (ImageView) convertView.findViewById(R.id.ivPoolTypeImage);
                viewHolder.tvPoolName =
                        (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvPoolName);
                viewHolder.tvPoolType =
                        (KnockoutHTF30JuniorWelterwtTextView) convertView.findViewById(R.id.tvPoolType);
                viewHolder.tvDate =
                        (KnockoutHTF30JuniorWelterwtTextView) convertView.findViewById(R.id.tvDate);
                viewHolder.tvPoolCreatorLeader =
                        (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvPoolCreatorLeader);
                viewHolder.tvPoolCreatorLeaderInitials =
                        (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvPoolCreatorLeaderInitials);
                viewHolder.tvPoolCreatorInitials =
                        (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvPoolCreatorInitials);
                viewHolder.tvNoOfParticipiants =
                        (KnockoutHTF30JuniorWelterwtTextView) convertView.findViewById(R.id.tvNoOfParticipiants);
                viewHolder.tvLeaderPoints =
                        (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvLeaderPoints);
                viewHolder.tvUserPoints =
                        (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvUserPoints);

                convertView.setTag(viewHolder);
            }

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every pool needs a pool type and a creator, since both are dereferenced here and below
        // without null checks.
        viewHolder.tvPoolName.setText("" + pool.getPoolType().getTitle().toUpperCase());

        String subtitle = String.format("%s %s %s", "Created by ", pool.getCreator().getFirstName(),
                pool.getCreator().getLastName());

        viewHolder.tvPoolType.setText("" + subtitle.toUpperCase());

        String poolTypeImg = pool.getPoolType().getPictureUrl();
        String poolImg = pool.getImage();

        // URLs of one character or fewer count as missing.
        if (poolTypeImg != null && poolTypeImg.length() > 1) {
            Picasso.with(context)
                    .load(poolTypeImg)
                    .fit().centerCrop()
                    .into(viewHolder.ivPoolTypeImage);
        } else {
            // Cancelling before clearing stops an earlier load for this recycled view from
            // finishing later and putting another pool's image back.
            Picasso.with(context).cancelRequest(viewHolder.ivPoolTypeImage);
            viewHolder.ivPoolTypeImage.setImageDrawable(null);
        }

        // Without a pool image, the creator's initials show through the cleared image view. A
        // null or empty creator name part gives no letter.
        if (poolImg != null && poolImg.length() > 1) {
            Picasso.with(context)
                    .load(poolImg)
                    .fit().centerCrop()
                    .into(viewHolder.ivPoolImage);
        } else {
            Picasso.with(context).cancelRequest(viewHolder.ivPoolImage);
            viewHolder.ivPoolImage.setImageDrawable(null);
            viewHolder.tvPoolCreatorInitials.setText(
                    Utility.initials(pool.getCreator().getFirstName(), pool.getCreator().getLastName()).toUpperCase());
        }

        // The empty-string prefix makes a null date value reach the parser as the text "null".
        Date poolStartDate = Utility.dateFromZalvadexDateString("" +
                pool.getPoolType().getActive_at());

        Date poolEndDate = Utility.dateFromZalvadexDateString("" +
                pool.getPoolType().getEnds_at());

        Date today = new Date();

        // Before the start date the row shows when the pool starts; from the start onward it shows
        // when it ends, for example "STARTS" plus the start date and, after that, "ENDS" plus the
        // end date.
        if(today.after(poolStartDate)) {
            viewHolder.tvDate.setText("ENDS " + Utility.monthDayStringFromDate(poolEndDate));
        } else {
            viewHolder.tvDate.setText("STARTS " + Utility.monthDayStringFromDate(poolStartDate));
        }

        // The same total also appears as the denominator of the user's place in joined rows.
        viewHolder.tvNoOfParticipiants.setText(pool.getTotalUsers() + " MEMBERS");

        // In both branches the leader's point balance is shown, so getLeader() and its points must
        // be non-null even for pools the user has not joined.
        if (pool.isJoined()) {

            // A null name part becomes empty text, so first name "Ana" with a null last name shows
            // "Ana " rather than "Ana null".
            String leader = (pool.getLeader().getFirstName() != null ?
                    pool.getLeader().getFirstName() : "") + " " +
                    (pool.getLeader().getLastName() != null ?
                            pool.getLeader().getLastName() : "");
            viewHolder.tvPoolCreatorLeader.setText("" + leader);

            String poolsLeaderImage = pool.getLeader().getPicture();

            // A leader with a picture shows the image view; without one the image view is hidden
            // and cleared so the initials text is seen.
            if (poolsLeaderImage != null && poolsLeaderImage.length() > 1) {
                viewHolder.ivPoolCreatorLeader.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(poolsLeaderImage)
                        .fit().centerCrop()
                        .into(viewHolder.ivPoolCreatorLeader);
            } else {
                viewHolder.ivPoolCreatorLeader.setVisibility(View.GONE);
                viewHolder.ivPoolCreatorLeader.setImageDrawable(null);

                // As for the full name above, a null or empty leader name part gives no letter.
                viewHolder.tvPoolCreatorLeaderInitials.setText(
                        Utility.initials(pool.getLeader().getFirstName(), pool.getLeader().getLastName()).toUpperCase());
            }

            // Leader and user balances are both formatted by Utility.getFormattedNumber and
            // suffixed with "PTS" with no space.
            viewHolder.tvLeaderPoints.setText(
                    Utility.getFormattedNumber(pool.getLeader()
                            .getPoints().getBalance())
                            + "PTS");


            viewHolder.tvUserPoints.setText(Utility.getFormattedNumber(pool.getMe()
                    .getPoints().getBalance()) + "PTS");

            // The user's place and the member count form a rank such as "3" followed by " / 12"
            // for third of twelve members.
            viewHolder.gtvPoolPoints.setText("" + pool.getMe().getPlace());
            viewHolder.gtvPoolPointsOutOf.setText(" / " + pool.getTotalUsers());

        } else {

            viewHolder.tvLeaderPoints.setText(
                    Utility.getFormattedNumber(pool.getLeader()
                            .getPoints().getBalance())
                            + "PTS");

            // Same null-safe joining of name parts as for the leader, but using the creator, since
            // unjoined pools show who created them.
            String creator = (pool.getCreator().getFirstName() != null ?
                    pool.getCreator().getFirstName() : "") + " " +
                    (pool.getCreator().getLastName() != null ?
                            pool.getCreator().getLastName() : "");
            viewHolder.tvPoolCreatorLeader.setText("" + creator);

            String poolsCreatorImage = pool.getCreator().getPicture();

            // As for the leader, a missing picture hides and clears the image view so the
            // creator's initials show instead.
            if (poolsCreatorImage != null && poolsCreatorImage.length() > 1) {
                viewHolder.ivPoolCreatorLeader.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(poolsCreatorImage)
                        .fit().centerCrop()
                        .into(viewHolder.ivPoolCreatorLeader);
            } else {
                viewHolder.ivPoolCreatorLeader.setVisibility(View.GONE);
                viewHolder.ivPoolCreatorLeader.setImageDrawable(null);
                viewHolder.ivPoolCreatorLeader.setBackgroundColor(Color.argb(142, 44, 31, 1));

                // A null or empty creator name part gives no letter.
                viewHolder.tvPoolCreatorLeaderInitials.setText(
                        Utility.initials(pool.getCreator().getFirstName(), pool.getCreator().getLastName()).toUpperCase());
            }
        }

        return convertView;
    }

    /**
     * Holds every subview either layout may have; fields a layout lacks stay null, and getView
     * touches them only for the layout that has them.
     */
    class ViewHolder {

        private ImageView ivPoolCreatorLeader, ivPoolImage, ivPoolTypeImage;

        private GothamHTFCondensedBoldTextView tvPoolName, tvPoolCreatorLeader,
                tvPoolCreatorLeaderInitials, tvPoolCreatorInitials,
                tvLeaderPoints, gtvPoolPoints, gtvPoolPointsOutOf, tvUserPoints;
        private KnockoutHTF30JuniorWelterwtTextView tvDate, tvPoolType, tvNoOfParticipiants;
    }
}
