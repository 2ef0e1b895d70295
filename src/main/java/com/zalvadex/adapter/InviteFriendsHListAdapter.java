/*
 * Supplies the small avatar items of a horizontal list of people, each showing the person's
 * picture when a URL is known and always setting initials. getView inflates and tags a holder only
 * for new items, then reads the holder back from the tag in every case, so new and recycled items
 * go through the same binding code. The initials come from the first two words of the upper-cased
 * full name, with Utility.initials used for a single word.
 */
package com.zalvadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvadex.activity.R;
import com.zalvadex.database.entity.Person;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Utility;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InviteFriendsHListAdapter extends BaseAdapter {
	
	private static String TAG = "LeaderBoardAdapter";
	private AbsHListView.LayoutParams layoutParams;
	private List<Person> users;
	private Context context;
	
    
	/**
	 * Keeps the given list itself; getCount and getView read it directly.
	 */
	public InviteFriendsHListAdapter(Context c, ArrayList<Person> userList) {

		this.users = userList;
		context = c;
	}

	@Override
	public int getCount() {
		
			return users.size();
	   }

	@Override
	public Person getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = new ViewHolder();
		Person user = users.get(position);
    
		
		//Holder initalization
	
			if (convertView == null) {

				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_invite_friend_to_pool, parent, false);
				holder.ivUserProfilePicture = (CircleImageView) convertView.findViewById(R.id.ivUserProfilePicture);
				holder.tvInitials = (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvInitials);
				convertView.setTag(holder);
			}
			
			
			// Runs for new and recycled views alike, so a new view uses the holder stored just
			// above.
			holder = (ViewHolder) convertView.getTag();
			
			
            String userPic = user.getThumbnailURL();
			
    		
    		String initials = "";
    		
    		// Kept only when the joined name has a single word, including when both names are
    		// empty and the name trims to ''. Both names must be non-null, since isEmpty is called
    		// on them.
    		initials = Utility.initials(user.getFirstName(), user.getLastName()).toUpperCase();
    		
    		// The parts are joined with a space, so "ANNA" + "DE LA CRUZ" gives "ANNA DE LA CRUZ"
    		// and the initials "AD".
    		String name = (user.getFirstName().isEmpty() ? "" : user.getFirstName().toUpperCase())+ " " +
    				(user.getLastName().isEmpty() ? "" : user.getLastName().toUpperCase());
    				
    		// a multi-word name takes its initials from the first two words; outer spaces and runs
    		// of spaces make no empty words
    		String[] items = name.trim().split(" +");
    		String firstWord = items[0];
    		String[] restWords = Arrays.copyOfRange(items, 1, items.length);
    		
            if(restWords.length != 0){
        	   initials = firstWord.substring(0, 1).toUpperCase() + (restWords[0].substring(0, 1).toUpperCase());
            }
            
            // Initials are set on every item, whichever picture path follows.
            holder.tvInitials.setText(""+initials);
			
			// The avatar URL wins over the thumbnail; with neither, the picture is cleared so a
			// recycled item shows no stale image.
			if(user.getAvatarImage() != null && user.getAvatarImage().length() > 0){
				Picasso.with(context).load(""+user.getAvatarImage()).into(holder.ivUserProfilePicture);
			}else if(userPic != null && !userPic.isEmpty()){
				Picasso.with(context).load(""+userPic).into(holder.ivUserProfilePicture);
			}else{
				holder.ivUserProfilePicture.setImageDrawable(null);
			}
		
		
		return convertView;
	}

	public class ViewHolder {
		private GothamHTFCondensedBoldTextView tvInitials;
		private CircleImageView ivUserProfilePicture;
	}
}
