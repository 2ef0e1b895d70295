/*
 * Shows contests as rows with a title, a picture, the maximum wager and, for joined contests, the
 * points still available, loading pictures by URL through Picasso. Each getView call reads one
 * contest from the list passed in and rewrites every field of the row. Because of that, a recycled
 * row carries no text, picture or button state over from the contest it showed before.
 */
package com.zalvadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvadex.activity.R;
import com.zalvadex.database.entity.Contest;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContestListAdapter extends BaseAdapter
{
    private final String TAG = "ContestListAdapter";
    private Context context;
    private ArrayList<Contest> contestList;

    public ContestListAdapter(Context context, ArrayList<Contest> contestItems) {
        this.context = context;
        contestList = contestItems;
    }

    @Override
    public int getCount() {
        return contestList.size();
    }

    @Override
    public Contest getItem(int pos) {
        return contestList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Contest contestItem = contestList.get(i);
        ViewHolder holder = new ViewHolder();

        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contests_points_bets, viewGroup, false);
            holder.contestImageView = (ImageView) view.findViewById(R.id.contestImageView);
            holder.tvPlaceBetHeading = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvPlaceBetHeading);
            holder.tvPointsAvailable = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvPointsAvailable);
            holder.tvMaxBetValue = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvMaxBetValue);
            holder.btnJoinNow = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.btnJoinNow);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tvPlaceBetHeading.setText(contestItem.getTitle());

        // picture url
        String contestPic;
        // National contests, matched ignoring case, use their own big picture. Every other type
        // uses its sponsor's picture, so such contests need a sponsor.
        if (contestItem.getType().equalsIgnoreCase("national")) {
            contestPic = contestItem.getBigPictureUrl();
        } else {
            contestPic = contestItem.getSponsor().getPictureUrl();
        }

        // A URL of one character or none counts as no picture. The image is then cleared so a
        // recycled row does not show the previous contest's picture.
        if (contestPic.length() > 1) {
            Picasso.with(context).load(contestPic).into(holder.contestImageView);
        } else {
            holder.contestImageView.setImageDrawable(null);
        }
        // The maximum wager goes through Utility.getFormattedNumber and gets a "pts" suffix with
        // no space.
        holder.tvMaxBetValue.setText(Utility.getFormattedNumber(contestItem.getMaxWager())+"pts");

        // getMe() and its points are only read for joined contests, and the join button is hidden
        // for them. Other contests show no points, also in a row recycled from a joined one.
        if (contestItem.isJoined()) {
            holder.tvPointsAvailable.setText(Utility.getFormattedNumber(contestItem.getMe().getPoints().getAvailable())+"pts");
        } else {
            holder.tvPointsAvailable.setText("");
        }

        // Join Button
        holder.btnJoinNow.setVisibility((contestItem.isJoined()) ? View.GONE : View.VISIBLE);

        return view;
    }

    /**
     * Caches the row's views found at inflation, so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        private GothamHTFCondensedBoldTextView tvPlaceBetHeading, tvPointsAvailable, tvMaxBetValue, btnJoinNow;
        private ImageView contestImageView;
    }
}
