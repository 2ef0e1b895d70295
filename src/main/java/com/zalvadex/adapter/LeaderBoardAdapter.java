/*
 * Shows a leaderboard built from the given users, capped at the first ten, with each user's rank,
 * first name, point balance, initials and picture. The rank shown is the row position plus one,
 * passed to Utility.getOrdinal, so the caller's list order is the ranking; the adapter does not
 * sort.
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

public class LeaderBoardAdapter extends BaseAdapter {
	
	private static String TAG = "LeaderBoardAdapter";
	private ArrayList<User> users;
	private Context context;

	public LeaderBoardAdapter(Context c, ArrayList<User> userList) {

		this.users = userList;
		context = c;
	}

	@Override
	public int getCount() {
		// Caps the row count at ten: a list of 25 users shows 10 rows and a list of 4 shows 4.
		// getItem itself has no cap.
		return users.size() < 10 ? users.size() : 10;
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
		
		
		ViewHolder holder = new ViewHolder();
		User user = users.get(position);

			if (convertView == null) {

				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_leaderboard_user, parent, false);
				holder.ivUserProfilePicture = (CircleImageView) convertView.findViewById(R.id.ivUserProfilePicture);
				holder.tvName = (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvName);
				holder.tvInitials = (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvInitials);
				holder.tvPoints = (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvPoints);
				holder.tvPosition = (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvPosition);
				convertView.setTag(holder);
			}
			
			
			// Runs for new and recycled views alike.
			holder = (ViewHolder) convertView.getTag();
			
			holder.tvName.setText(user.getFirstName());
			
			if(users.size() == 1){
				// The balance goes through Utility.getFormattedNumber with 'PTS' appended and no
				// space, whether or not the list has a single user.
				holder.tvPoints.setText(Utility.getFormattedNumber(user.getPoints().getBalance())+"PTS");
			}else{
				holder.tvPoints.setText(Utility.getFormattedNumber(user.getPoints().getBalance())+"PTS");
			}
			
			holder.tvPosition.setText(""+Utility.getOrdinal(position+1));
            String userPic = user.getPicture();
			// Takes the first character of each name as given, without upper-casing; both names
			// need at least one character, or substring throws StringIndexOutOfBoundsException.
			holder.tvInitials.setText(user.getFirstName().substring(0,1)+user.getLastName().substring(0,1));
			
			// Only the picture URL is checked; without one the image is cleared so a recycled row
			// drops the previous user's picture.
			if(userPic != null && !userPic.isEmpty()){
				Picasso.with(context).load(""+userPic).into(holder.ivUserProfilePicture);
			}else{
				holder.ivUserProfilePicture.setImageDrawable(null);
			}
		
		
		return convertView;
	}

	public class ViewHolder {
		private GothamHTFCondensedBoldTextView tvName, tvPoints, tvPosition, tvInitials;
		private CircleImageView ivUserProfilePicture;
	}
}
