/*
 * Binds a list of User entries to vertical leaderboard rows, each showing rank, first name,
 * initials, formatted point balance and profile picture. The caller's list is kept by reference,
 * so getCount and getView read its current contents. getView inflates the row layout only when no
 * view is recycled, caches its subviews in a ViewHolder stored as the view's tag, and then refills
 * every field for the given position.
 */
package com.zalvadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvadex.activity.R;
import com.zalvadex.database.entity.User;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Utility;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LeaderBoardAdapterVertical extends BaseAdapter {
    private static String TAG = "LeaderBoardAdapter";
    private ArrayList<User> users;
    private Context context;

    public LeaderBoardAdapterVertical(Context c, ArrayList<User> users) {
        this.users = users;
        this.context = c;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public User getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // This fresh holder is filled and attached only when a new row is inflated; for a recycled
        // row it is dropped and the tagged holder read below is used instead.
        ViewHolder holder = new ViewHolder();
        User user = users.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_item_leader_board_vertical, parent, false);

            holder.ivUserProfilePicture = (CircleImageView) convertView.findViewById(R.id.iv_lilb_ContestImage);
            holder.tv_lilb_Initials = (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tv_lilb_Initials);
            holder.tvName = (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tv_lilb_name);
            holder.tvPoints = (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tv_lilb_pts);
            holder.tvPosition = (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.fl_lilb_standing);
            convertView.setTag(holder);
        }

        // Reading the tag back serves both cases, because a new row was just tagged and a recycled
        // row carries the holder from its first inflation.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.tvName.setText(user.getFirstName());

        if (users.size() == 1) {
            viewHolder.tvPoints.setText(Utility.getFormattedNumber(user.getPoints()
                    .getBalance()) + "PTS");
        } else {
            viewHolder.tvPoints.setText(Utility.getFormattedNumber(user.getPoints()
                    .getBalance())+ "PTS");
        }

        // Rank is one-based, so position 0 shows "1"; the empty-string prefix turns the int into
        // text.
        viewHolder.tvPosition.setText("" + (position + 1));
        String userPic = user.getPicture();

        // Takes the first character of each name, so "Ana" and "Lee" give "AL"; substring(0, 1)
        // throws on an empty name and a null name throws too.
        viewHolder.tv_lilb_Initials.setText(user.getFirstName().substring(0, 1)
                + user.getLastName().substring(0, 1));

        // Every recycled row must have its image reset here, otherwise a row whose user has no
        // picture would keep the previous user's image.
        if (userPic != null && !userPic.isEmpty()) {
            Picasso.with(context)
                    .load(""+userPic)
                    .into(viewHolder.ivUserProfilePicture);
        } else {
            viewHolder.ivUserProfilePicture.setImageDrawable(null);
        }

        return convertView;
    }

    public class ViewHolder {
        private GothamHTFCondensedBoldTextView tvName, tvPoints, tvPosition, tv_lilb_Initials;
        private CircleImageView ivUserProfilePicture;
    }
}
