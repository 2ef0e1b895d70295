/*
 * Binds a list of Contest entries to rows showing the sponsor's picture, the contest title and its
 * subtitle. The caller's list is kept by reference. getView inflates a row only when none is
 * recycled, keeps its subviews in a ViewHolder tagged on the view, and rebinds all three subviews
 * for each position.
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
import com.zalvadex.ui.KnockoutHTF30JuniorWelterwtTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LocalContestAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<Contest> contests;

    public LocalContestAdapter(Context c, ArrayList<Contest> contests) {
        this.context = c;
        this.contests = contests;
    }

    @Override
    public int getCount() {
        return contests.size();
    }

    @Override
    public Contest getItem(int position) {
        return contests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Contest contest = contests.get(position);
        // Replaced by the tagged holder when a recycled view is passed in, so lookups by id happen
        // once per inflated row.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_local_contest, parent, false);

            holder.ivContestImage = (ImageView) convertView.findViewById(R.id.ivContestImage);
            holder.tvContestTitle = (GothamHTFCondensedBoldTextView) convertView
                    .findViewById(R.id.tvContestTitle);
            holder.tvContestSubTitle = (KnockoutHTF30JuniorWelterwtTextView) convertView
                    .findViewById(R.id.tvContestSubTitle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every contest is expected to have a sponsor, since getSponsor() is dereferenced without
        // a check.
        String contestPic = contest.getSponsor().getPictureUrl();

        // A URL must be longer than one character to be loaded; null, empty or single-character
        // values clear the image instead.
        if (contestPic != null && contestPic.length() > 1) {
            Picasso.with(context)
                    .load(contestPic)
                    .into(holder.ivContestImage);
        } else {
            // Clearing matters for recycled rows, which would otherwise keep the previous
            // contest's sponsor image.
            holder.ivContestImage.setImageDrawable(null);
        }

        // Concatenating with "" turns a null title or subtitle into the text "null" rather than
        // throwing.
        holder.tvContestTitle.setText("" + contest.getTitle());
        holder.tvContestSubTitle.setText("" + contest.getSubtitle());

        return convertView;
    }

    public class ViewHolder {
        public ImageView ivContestImage;
        public GothamHTFCondensedBoldTextView tvContestTitle;
        public KnockoutHTF30JuniorWelterwtTextView tvContestSubTitle;
    }
}
