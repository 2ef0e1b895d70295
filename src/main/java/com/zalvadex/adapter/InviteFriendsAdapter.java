/*
 * Lists people for an AddFriendsActivity, showing each person's picture or initials, name,
 * location and a check box that is ticked when the activity's unifiedSelectedContacts holds that
 * person. The filter reads which tab is selected in the activity's segment control, takes that
 * tab's full list and keeps the people whose names start with the typed text. publishResults then
 * makes that result the adapter's list. getCount and getView always read the list last published,
 * so positions refer to the filtered list, not to the tab's full list.
 */
package com.zalvadex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;

import com.zalvadex.activity.AddFriendsActivity;
import com.zalvadex.activity.R;
import com.zalvadex.database.entity.Person;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.ui.KnockoutHTF30JuniorWelterwtTextView;
import com.zalvadex.utility.Utility;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;

public class InviteFriendsAdapter extends BaseAdapter implements Filterable {

	private static final String TAG = "InviteFriendsAdapter";
	/**
	 * Starts as the constructor's list and is replaced wholesale by publishResults after each
	 * filter pass.
	 */
	private ArrayList<Person> contacts;

	private AddFriendsActivity activity;

	public InviteFriendsAdapter(AddFriendsActivity activity, ArrayList<Person> contacts) {
		this.activity = activity;
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		return this.contacts.size();
	}

	@Override
	public Person getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Person contact = contacts.get(position);
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {

			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_invite_friend, parent, false);

			holder.tvName = (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvName);
			holder.tvInitials = (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvInitials);
			holder.tvEmail = (KnockoutHTF30JuniorWelterwtTextView) convertView.findViewById(R.id.tvEmail);
			holder.tvLocation = (KnockoutHTF30JuniorWelterwtTextView) convertView.findViewById(R.id.tvLocation);
			holder.cbSelectContact = (CheckBox) convertView.findViewById(R.id.cbSelectContact);
			holder.ivUserProfilePicture = (CircleImageView) convertView.findViewById(R.id.ivUserProfilePicture);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();	
		}
		
		
		String userPic = contact.getThumbnailURL();
		
		// Picture order: a non-empty avatar URL, then the thumbnail URL. Only when neither exists
		// is the picture cleared and the initials set; the other paths leave the initials text
		// untouched.
		if(contact.getAvatarImage() != null && contact.getAvatarImage().length() > 0){
			Picasso.with(activity).load(""+contact.getAvatarImage()).into(holder.ivUserProfilePicture);
		}else if(userPic != null && !userPic.isEmpty()){
			Picasso.with(activity).load(""+userPic).into(holder.ivUserProfilePicture);
		}else{
			holder.ivUserProfilePicture.setImageDrawable(null);
			
			String initials = "";
			
			// Kept only when the joined name has one word. With both names empty the name trims to
			// '', split yields one empty word, and this value stays. Both names must be non-null,
			// since isEmpty is called on them.
			initials = Utility.initials(contact.getFirstName(), contact.getLastName()).toUpperCase();
			
			// First and last names are joined with a space, so "ANN" + "VAN DYKE" gives "ANN VAN
			// DYKE" and the initials "AV".
			String name = (contact.getFirstName().isEmpty() ? "" : contact.getFirstName().toUpperCase())+ " " +
					(contact.getLastName().isEmpty() ? "" : contact.getLastName().toUpperCase());
					
			// a multi-word name takes its initials from the first two words; outer spaces and runs
			// of spaces make no empty words
			String[] items = name.trim().split(" +");
			String firstWord = items[0];
			String[] restWords = Arrays.copyOfRange(items, 1, items.length);
			
	       if(restWords.length != 0){
	    	   initials = firstWord.substring(0, 1).toUpperCase() + (restWords[0].substring(0, 1).toUpperCase());
	       }
	       
	       holder.tvInitials.setText(""+initials);
			
		}

		holder.tvName.setText(contact.getFirstName() + " " + contact.getLastName());
		holder.tvLocation.setText("" + (contact.getLocation() != null ? contact.getLocation() : ""));
		
		// Hidden when null or empty so the row collapses, and made visible otherwise, because a
		// recycled row may have hidden it.
		if (contact.getLocation() == null || contact.getLocation().isEmpty()) {
			holder.tvLocation.setVisibility(View.GONE);
		} else {
			holder.tvLocation.setVisibility(View.VISIBLE);
		}
		
		// Ticked state comes from the list's contains, so Person's equals decides which rows are
		// checked; it is set both ways because a recycled check box keeps its old state.
		if(activity.unifiedSelectedContacts.contains(contact)){
			holder.cbSelectContact.setChecked(true);
		}else{
			holder.cbSelectContact.setChecked(false);
		}
		
		
		 // Records on the Person its index in the list now shown, which after filtering is the
		 // filtered position.
		 contacts.get(position).setPosition(position);
		 
		
		

		return convertView;
	}

	public class ViewHolder {
		private GothamHTFCondensedBoldTextView tvName, tvInitials;
		private KnockoutHTF30JuniorWelterwtTextView tvEmail, tvLocation;
		private CircleImageView ivUserProfilePicture;
		private CheckBox cbSelectContact;
	}
	
	@Override
	public Filter getFilter() {
		
		Filter f = new Filter() {
	    	
			@Override
		    protected void publishResults(CharSequence constraint, FilterResults results) {
				
				// The cast relies on performFiltering storing an ArrayList<Person> in values.
				contacts = (ArrayList<Person>) results.values;
		        notifyDataSetChanged();
			    
		    }

		    @Override
		    protected FilterResults performFiltering(CharSequence constraint) {

		        FilterResults results = new FilterResults();
				
		        // The source list is re-read from the selected tab on every pass. Each query
		        // filters that tab's full list instead of narrowing earlier results. An unknown
		        // tab id keeps the current list.
		        // This runs on the filter's worker thread, so only publishResults changes the
		        // adapter's list.
		        int checkedButtonId  = activity.segmentAddFriends.getCheckedRadioButtonId();
				ArrayList<Person> source = contacts;
				
				switch (checkedButtonId) {
					case R.id.rbFacebook:
						source = activity.fbFriendsList;
						break;
				
					case R.id.rbZalvadex:
						source = activity.zalvadexFriends;
						break;	
					
					case R.id.rbContacts:
						source = activity.phoneBookContacts;
						break;	
		
					default:
						break;
				}
		       
		        	ArrayList<Person> filterResultsData = new ArrayList<>();  
					// The query and the names are both lower-cased, so matching ignores case; an
					// empty query keeps everyone, since every string starts with ''.
					String filterString = constraint.toString().toLowerCase();
					for (Person data : source) {
										
						// People with a Facebook id or a non-zero id match on first or last name,
						// others only on first name. For the query 'jo', such a person named Amy
						// Jones matches through the last name, while a person with neither id and
						// the same name does not.
						if (data.getFacebookID() != null || data.getId() != 0 ) {
							if(data.getFirstName().toLowerCase().startsWith(filterString, 0)
									|| data.getLastName().toLowerCase().startsWith(filterString, 0)){
								filterResultsData.add(data);
							}
						}else{
							if(data.getFirstName().toLowerCase().startsWith(filterString, 0)){
								filterResultsData.add(data);
							}	
						}
					}
					
					// set the Filtered result to return  
		            results.count = filterResultsData.size();
		            results.values = filterResultsData;
		        return results;
		    }
	    
		};
		
		return f;
	}
	
}
