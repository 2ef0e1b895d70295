/*
 * Binds a list of wagers to profile rows grouped under sticky date headers. getItemViewType sorts
 * each wager into one of three kinds: custom, kMoneyType or kSpreadType, or any other type such as
 * over and under. The list therefore only recycles a row into a wager of the same kind. getView
 * inflates or reuses a row, cancels its pending team-image loads, then fills the images, title,
 * contest or pool title, initials and a to-win line chosen by the event's status. getHeaderId and
 * getHeaderView derive the same short date string from the wager's event start time, so adjacent
 * wagers with the same string share one header.
 */
package com.zalvadex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvadex.activity.R;
import com.zalvadex.database.entity.Event;
import com.zalvadex.database.entity.User;
import com.zalvadex.database.entity.Wager;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.ui.KnockoutHTF30JuniorWelterwtTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ProfileWagersAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private static String TAG = "WagersAdapter";
	/**
	 * The caller's list is held, not copied, so changes to it appear once the list is refreshed.
	 */
	private ArrayList<Wager> wagers;
	private Context context;
	
	public ProfileWagersAdapter(Context ctx, ArrayList<Wager> wagerList) {
		super();
		context = ctx;
		wagers = wagerList;
	}

	@Override
	public int getCount() {
		return wagers.size();
	}

	@Override
	public Wager getItem(int position) {
		return wagers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
 
    @Override
    public int getViewTypeCount() {
        // Three kinds match the values 0 to 2 that getItemViewType returns; kinds 1 and 2 inflate
        // the same layout but are recycled apart.
        return 3; 
    }

    /**
     * Matching ignores case: a type of "Custom" gives 0, a kMoneyType or kSpreadType match gives
     * 1, and every other type, over and under included, gives 2. getView branches on the same
     * tests, so both must change together.
     */
    @Override
    public int getItemViewType(int position) {
        Wager wager = wagers.get(position);
        return wager.getType().equalsIgnoreCase("custom") ? 
        		0
        		:
        		(wager.getType().equalsIgnoreCase(Constants.kMoneyType) ||
        		wager.getType().equalsIgnoreCase(Constants.kSpreadType)) ? 
                    1 
                    :
                    2;       
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Wager wager = wagers.get(position);
		String wagerType = wager.getType();
		Event event;
		ViewHolder holder = new ViewHolder();
		
		// Custom wagers take their event from getCustomEvent and use a smaller layout. Their
		// holder leaves llAwayTeam, ivAwayTeamHomeTeam and ivRightImageView null, and the custom
		// branch below touches none of them.
		if (wagerType.equalsIgnoreCase("custom")) {
			event = wager.getCustomEvent();
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.list_item_wager_custom_profile, parent, false);
		        holder.ivLeftImageView = (ImageView)convertView.findViewById(R.id.ivLeftImageView);
		        holder.ivContestImage = (ImageView)convertView.findViewById(R.id.ivContestImage);
		        holder.tvWagerTitle = (GothamHTFCondensedBoldTextView)convertView.findViewById(R.id.tvWagerTitle);
		        holder.tvContestTitle = (KnockoutHTF30JuniorWelterwtTextView)convertView.findViewById(R.id.tvContestTitle);
		        holder.tvToWin = (GothamHTFCondensedBoldTextView)convertView.findViewById(R.id.tvToWin);
		        holder.tvInitials = (GothamHTFCondensedBoldTextView)convertView.findViewById(R.id.tvInitials);
		        convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		} else {
			// Every other type reads getEvent and uses the layout that has both team image views
			// and the colour strip.
			event = wager.getEvent();
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.list_item_wager_profile, parent, false);
				holder.llAwayTeam = (LinearLayout)convertView.findViewById(R.id.llAwayTeam);
			    holder.ivAwayTeamHomeTeam = (ImageView)convertView.findViewById(R.id.ivAwayTeamHomeTeam);
		        holder.ivLeftImageView = (ImageView)convertView.findViewById(R.id.ivLeftImageView);
		        holder.ivRightImageView = (ImageView)convertView.findViewById(R.id.ivRightImageView);
		        holder.ivContestImage = (ImageView)convertView.findViewById(R.id.ivContestImage);
		        holder.tvWagerTitle = (GothamHTFCondensedBoldTextView)convertView.findViewById(R.id.tvWagerTitle);
		        holder.tvContestTitle = (KnockoutHTF30JuniorWelterwtTextView)convertView.findViewById(R.id.tvContestTitle);
		        holder.tvToWin = (GothamHTFCondensedBoldTextView)convertView.findViewById(R.id.tvToWin);
		        holder.tvInitials = (GothamHTFCondensedBoldTextView)convertView.findViewById(R.id.tvInitials);
		        convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		
		// A recycled row drops the over/under loads of the wager it showed before, so they cannot
		// land here.
		Picasso.with(context).cancelRequest(holder.awayTarget);
		Picasso.with(context).cancelRequest(holder.homeTarget);

		// Custom rows show the chosen answer's picture, or no picture when its URL is null or
		// empty, and its title in upper case followed by its formatted value.
		if (wagerType.equalsIgnoreCase("custom")) {
			String leftPic = wager.getAnswer().getPicture();
			if (leftPic != null && !leftPic.isEmpty()) {
				Picasso.with(context).load(leftPic).into(holder.ivLeftImageView);
			} else {
				holder.ivLeftImageView.setImageDrawable(null);
			}
			holder.tvWagerTitle.setText(wager.getAnswer().getTitle().toUpperCase() + " " + Utility.getFormattedDigit(wager.getAnswer().getValue()));
		} else if (wagerType.equalsIgnoreCase(Constants.kMoneyType) || wagerType.equalsIgnoreCase(Constants.kSpreadType)) {
			// Single-team wagers hide the away block and show only the picked team's image on the
			// right, with that team's colour as the strip background.
			holder.llAwayTeam.setVisibility(View.GONE);
			String rightPic = wager.getTeam().getImage();
			if (rightPic != null && !rightPic.isEmpty()) {
				Picasso.with(context).load(rightPic).into(holder.ivRightImageView);
			} else {
				holder.ivRightImageView.setImageDrawable(null);
			}
			// The team colour is stored without the hash sign, so "FF6600" becomes "#FF6600";
			// Color.parseColor throws IllegalArgumentException if the result is not a colour it
			// can parse.
			holder.ivAwayTeamHomeTeam.setBackgroundColor(Color.parseColor("#" + wager.getTeam().getColor()));
			holder.tvWagerTitle.setText(wager.getTeam().getDisplayName().toUpperCase() + " " + Utility.getFormattedDigit(wager.getLine()));
			
			holder.ivLeftImageView.refreshDrawableState();
			holder.ivRightImageView.refreshDrawableState();
			
		} else {
			holder.llAwayTeam.setVisibility(View.VISIBLE);
			// Cleared first, so a type that is neither under nor over leaves an empty title
			// instead of a reused row's text.
			holder.tvWagerTitle.setText("");
			if (wagerType.equalsIgnoreCase(Constants.kUnderType)) {
				// The formatted line loses its sign: "+" becomes "-" and every "-" is then
				// removed, so "+47.5" and "-47.5" both read "UNDER 47.5".
				holder.tvWagerTitle.setText("UNDER " + Utility.getFormattedDigit(wager.getLine()).replace("+", "-").replace("-",""));
			} else if (wagerType.equalsIgnoreCase(Constants.kOverType)) {
				holder.tvWagerTitle.setText("OVER " + Utility.getFormattedDigit(wager.getLine()).replace("+", "-").replace("-",""));
			}

			// Final copies of the image views let the anonymous Targets set the masked bitmaps
			// after getView has returned.
			final ImageView ivAway = holder.ivLeftImageView;
			String leftPic = event.getAwayTeam().getImage();
			if (leftPic != null && !leftPic.isEmpty()) {				
				// The image loads into a Target so the bitmap can be masked before it is shown. If
				// the load fails, no image is set and the view keeps its current bitmap; an empty
				// URL clears it.
				Picasso.with(context).load(leftPic).noFade().into(holder.awayTarget = new Target() {
					
					@Override	
					public void onPrepareLoad(Drawable placeHolderDrawable) {
						
					}				
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						// The away logo goes through Utility.maskAwayTeamImage, and the home logo
						// below goes through Utility.maskRightImage.
						Bitmap bmAway = Utility.maskAwayTeamImage(context, bitmap);
						ivAway.setImageBitmap(bmAway);
					}
					
					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						
					}
					
				});
			} else {
				ivAway.setImageDrawable(null);
			}
			
			final ImageView ivHome = holder.ivRightImageView;
			String rightPic = event.getHomeTeam().getImage();
			if (rightPic != null && !rightPic.isEmpty()) {
				Picasso.with(context).load(rightPic).noFade().into(holder.homeTarget = new Target() {
					
					@Override	
					public void onPrepareLoad(Drawable placeHolderDrawable) {
						
					}				
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						Bitmap bmHome = Utility.maskRightImage(context, bitmap);
						ivHome.setImageBitmap(bmHome);
					}
					
					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						
					}
					
				});	
			} else {
				ivHome.setImageDrawable(null);
			}

		    holder.ivLeftImageView.refreshDrawableState();
		    holder.ivRightImageView.refreshDrawableState();
		    		    
		    // The colour strip spans the list's current width and is 36 dp tall in pixels; at
		    // density 2.0 that is 72 px. It is split between the away and home team colours.
		    int width = parent.getWidth();
			int height = (int) (36 * context.getResources().getDisplayMetrics().density);
		    
			Bitmap splitBitmap = Utility.splitColorsForAwayTeamAndHomeTeam(width, height, Color.parseColor("#" + event.getAwayTeam().getColor()), Color.parseColor("#" + event.getHomeTeam().getColor()));
			holder.ivAwayTeamHomeTeam.setImageBitmap(splitBitmap);

		}
		// The contest title wins over the pool title, which is used only when there is no contest
		// or its title is empty. If neither has a title, the text view is not set here.
		if (wager.getContest() != null && wager.getContest().getTitle().length() > 0) {
			holder.tvContestTitle.setText(
					""
					+ 
					(wager.getContest() != null ?
							wager.getContest().getTitle()
							: ""));
		} else if (wager.getPool() != null && wager.getPool().getTitle().length() > 0) {
			holder.tvContestTitle.setText(
					""
					+ 
					(wager.getPool() != null ?
							wager.getPool().getTitle()
							: ""));
		}
        
        // This points text stays only when the event status contains none of "upcoming",
        // "progress" or "finished"; otherwise the status checks below replace it.
        holder.tvToWin.setText(Utility.getFormattedNumber(new Double(wager.getPoints())) + "PTS");
		User user = wager.getUser();
		// A missing name part gives no letter.
		holder.tvInitials.setText(Utility.initials(user.getFirstName(), user.getLastName()));
		
		String contestPic = null;
		if (wager.getContest() != null) {
			contestPic = wager.getContest().getPictureUrl();
		}
		// A non-empty pool image overrides the contest picture. If neither is set, the image view
		// is cleared, so a recycled row shows no other wager's picture.
		if (wager.getPool() != null && wager.getPool().getImage() != null && wager.getPool().getImage().length() > 0) {
			contestPic = wager.getPool().getImage();
		}
		if (contestPic != null && !contestPic.isEmpty()) {
			Picasso.with(context).load(contestPic).into(holder.ivContestImage);
		} else {
			Picasso.with(context).cancelRequest(holder.ivContestImage);
			holder.ivContestImage.setImageDrawable(null);
		}
		
		// The status tests use case-sensitive contains, so "in progress" matches the second test.
		String eventStatus = event.getStatus();
		if (eventStatus.contains("upcoming") || 
			eventStatus.contains("progress")) {
			// Open wagers show the stake and the points it would win, computed from the amount,
			// type and line.
			double pointsToWin = Utility.pointsToWinForWager(wager.getAmount(), wagerType, wager.getLine());
			holder.tvToWin.setText(Utility.wagerSpannableStringWithAmountPlayed(wager.getAmount(), pointsToWin));
		} else if (eventStatus.contains("finished")) {
			// Finished wagers read "You" when the stored user id, which must parse as an integer,
			// equals the wager user's id. Otherwise they show that user's first name.
			String assignedUserName = "You";
			if (Integer.parseInt(Utility.getPrefs(context, Constants.kUserId)) != wager.getUser().getId()) {
				assignedUserName = wager.getUser().getFirstName();
			}
			holder.tvToWin.setText(Utility.wagerSpannableStringWithResult(wager.getResult(), wager.getPoints(), assignedUserName));
		}
		
		return convertView;
	}

	/**
	 * The header is inflated once and its holder reused, as with the rows. Its text is the same
	 * short date string that getHeaderId turns into a number.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final HeaderViewHolder holder;
		
		Wager wager = wagers.get(position);	
		if (convertView == null) {
			holder = new HeaderViewHolder();
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.list_item_header_wager, parent, false);
			holder.tvWagerHeader = (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvWagerHeader);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		
		Date wagerDate;
		
		if (wager.getType().equalsIgnoreCase("custom")) {
			wagerDate = Utility.dateFromZalvadexDateString(wager.getCustomEvent().getStartTime());
		} else {
			wagerDate = Utility.dateFromZalvadexDateString(wager.getEvent().getStartTime());
		}
		
		String dateString = Utility.shortStringFromDate(wagerDate);
		
		holder.tvWagerHeader.setText(dateString);
		
		return convertView;
	}
		
	/**
	 * Rows share a header when their short date strings keep the same digits. Non-digits are
	 * removed and the rest is parsed as a long, so a string such as "3/14" gives 314. The string
	 * must contain at least one digit, or parseLong throws NumberFormatException.
	 */
	@Override
	public long getHeaderId(int position) {
		
		Wager wager = wagers.get(position);
		Date wagerDate;
		
		if (wager.getType().equalsIgnoreCase("custom")) {
			wagerDate = Utility.dateFromZalvadexDateString(wager.getCustomEvent().getStartTime());
		} else {
			wagerDate = Utility.dateFromZalvadexDateString(wager.getEvent().getStartTime());
		}
		
		String dateString = Utility.shortStringFromDate(wagerDate);
		
		return Long.parseLong(""+dateString.replaceAll("[^0-9]+", ""));
	}
	
	public class HeaderViewHolder {
    	public GothamHTFCondensedBoldTextView tvWagerHeader;
    }

	/**
	 * Caches a row's views in its tag. Custom rows fill only some fields, and over/under rows also
	 * keep their image Targets across binds.
	 */
	public class ViewHolder {
    	public LinearLayout llAwayTeam;
    	public ImageView ivAwayTeamHomeTeam;
    	public ImageView ivLeftImageView;
    	public ImageView ivRightImageView;
    	public ImageView ivContestImage;
    	public GothamHTFCondensedBoldTextView tvWagerTitle;
    	public KnockoutHTF30JuniorWelterwtTextView tvContestTitle;
    	public GothamHTFCondensedBoldTextView tvToWin;
    	public GothamHTFCondensedBoldTextView tvInitials;
    	// The over/under row's image loads, kept here since Picasso holds Targets only weakly.
    	public Target awayTarget, homeTarget;
    }

}
