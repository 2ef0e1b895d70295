/*
 * Binds a list of wagers to list rows, using one row layout for custom wagers and another for team
 * wagers (moneyline, spread, over/under). getView inflates or reuses a row and caches its child
 * views in a ViewHolder kept as the row's tag. It then fills images, titles, contest name, points
 * and initials from the wager and its event. The event's status decides whether the row shows
 * points to win or the result. When sharing is on, the same status and the wager type pick a share
 * message, which is stored on the share icon's tag and read back when the icon is clicked.
 */
package com.zalvadex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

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

/**
 * 
 * @desc WagersAdapter is used to show wagers created by user or friends.
 */
public class WagersAdapter extends BaseAdapter {
	private static String TAG = WagersAdapter.class.getSimpleName();
	private Context context;
	private ArrayList<Wager> wagers;
	private boolean shareEnabled;
	/**
	 * Share text of the row bound last, rewritten on each getView while sharing is on and copied
	 * onto that row's share icon tag. It stays null until a row with sharing on has been bound.
	 */
	String wagerShareText;

	/**
	 * The list is held, not copied, so changes to it appear after notifyDataSetChanged. When
	 * shareEnabled is true, each row builds share text.
	 */
	public WagersAdapter(Context c, ArrayList<Wager> contestWagerList, boolean shareEnabled) {
		this.context = c;
		this.wagers = contestWagerList;
		this.shareEnabled = shareEnabled;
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
		// Every position reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover the values getItemViewType returns, 0 and 1, so the list only hands back a
		// convertView inflated for the same kind of row.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		Wager wager = wagers.get(position);

		//Check if custom wager?
		boolean isCustom = wager.getType().equalsIgnoreCase("custom");
		// Custom wagers get type 0 (list_item_wager_custom) and any other type string gets 1
		// (list_item_wager). The test matches getView's branch, so a recycled row always has the
		// child views that branch expects.
		return isCustom ? 0 : 1;
	}

	/**
	 * @desc Views holder to minimize the GUI operations, while scrolling.
	 */
	public class ViewHolder {
		/**
		 * Only the team layout fills ivAwayTeamHomeTeam, ivRightImageView and llAwayTeam, and in a
		 * custom row they stay null. That is why getView touches them only outside the custom
		 * branch.
		 */
		public ImageView ivAwayTeamHomeTeam;
		public ImageView ivShareOnMedia;
		public ImageView ivLeftImageView;
		public ImageView ivRightImageView;
		public ImageView ivContestImage;
		public GothamHTFCondensedBoldTextView tvWagerTitle;
		public KnockoutHTF30JuniorWelterwtTextView tvContestTitle;
		public GothamHTFCondensedBoldTextView tvToWin;
		public GothamHTFCondensedBoldTextView tvInitials;
		public LinearLayout llAwayTeam;
		// The over/under row's image loads, kept here since Picasso holds Targets only weakly.
		public Target awayTarget, homeTarget;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Wager wager = wagers.get(position);
		String wagerType = wager.getType();
		// The fresh holder is filled only when a row is inflated; for a recycled row it is
		// replaced by the one kept in the tag.
		ViewHolder viewHolder = new ViewHolder();

		// Custom wagers take this from getCustomEvent and others from getEvent; the status checks
		// further down read it.
		Event event;

		if(wagerType.equalsIgnoreCase("custom"))
		{
			event = wager.getCustomEvent();
			// A null convertView means there is no row to reuse, so the layout is inflated and
			// each child is looked up once and kept in the tag. attachToRoot is false because the
			// list attaches the row itself.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_wager_custom, parent, false);
				viewHolder.ivLeftImageView = (ImageView) convertView
						.findViewById(R.id.ivLeftImageView);
				viewHolder.ivContestImage = (ImageView) convertView
						.findViewById(R.id.ivContestImage);
				viewHolder.tvWagerTitle = (GothamHTFCondensedBoldTextView) convertView
						.findViewById(R.id.tvWagerTitle);
				viewHolder.tvContestTitle = (KnockoutHTF30JuniorWelterwtTextView) convertView
						.findViewById(R.id.tvContestTitle);
				viewHolder.tvToWin = (GothamHTFCondensedBoldTextView) convertView
						.findViewById(R.id.tvToWin);
				viewHolder.tvInitials = (GothamHTFCondensedBoldTextView) convertView
						.findViewById(R.id.tvInitials);
				viewHolder.ivShareOnMedia = (ImageView) convertView
						.findViewById(R.id.ivShareOnMedia);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		}
		else // not custom
		{
			event = wager.getEvent();
			if (convertView == null) {
				// The team layout adds the away/home colour strip, the right-hand image and the
				// away-team block to the custom layout's views.
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_wager, parent, false);
				viewHolder.llAwayTeam = (LinearLayout) convertView
						.findViewById(R.id.llAwayTeam);
				viewHolder.ivAwayTeamHomeTeam = (ImageView) convertView
						.findViewById(R.id.ivAwayTeamHomeTeam);
				viewHolder.ivLeftImageView = (ImageView) convertView
						.findViewById(R.id.ivLeftImageView);
				viewHolder.ivRightImageView = (ImageView) convertView
						.findViewById(R.id.ivRightImageView);
				viewHolder.ivContestImage = (ImageView) convertView
						.findViewById(R.id.ivContestImage);
				viewHolder.tvWagerTitle = (GothamHTFCondensedBoldTextView) convertView
						.findViewById(R.id.tvWagerTitle);
				viewHolder.tvContestTitle = (KnockoutHTF30JuniorWelterwtTextView) convertView
						.findViewById(R.id.tvContestTitle);
				viewHolder.tvToWin = (GothamHTFCondensedBoldTextView) convertView
						.findViewById(R.id.tvToWin);
				viewHolder.tvInitials = (GothamHTFCondensedBoldTextView) convertView
						.findViewById(R.id.tvInitials);
				viewHolder.ivShareOnMedia = (ImageView) convertView
						.findViewById(R.id.ivShareOnMedia);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		}

		// A recycled row drops the over/under loads of the wager it showed before, so they cannot
		// land here.
		Picasso.with(context).cancelRequest(viewHolder.awayTarget);
		Picasso.with(context).cancelRequest(viewHolder.homeTarget);

		//Custom wager TV?
		if(wagerType.equalsIgnoreCase("custom"))
		{	
			//Load image from server for left image.
			String leftImageUrl = wager.getAnswer().getPicture();
			// A null or empty URL clears the image instead of leaving the picture a recycled row
			// showed before.
			if (null != leftImageUrl && !leftImageUrl.isEmpty()) {
				Picasso.with(context).load(leftImageUrl).into(viewHolder.ivLeftImageView);
			} else {
				viewHolder.ivLeftImageView.setImageDrawable(null);
			}

			//Set title
			viewHolder.tvWagerTitle.setText((wager.getAnswer().getTitle().toUpperCase()) + " " + Utility.getFormattedDigit(wager.getAnswer().getValue()));
		}
		//Money or spread type?
		else if(wagerType.equalsIgnoreCase(Constants.kMoneyType) || wagerType.equalsIgnoreCase(Constants.kSpreadType))
		{
			// Money and spread rows hide the away-team block and show only the picked team's image
			// on the right.
			viewHolder.llAwayTeam.setVisibility(View.GONE);
			
			//Load image from server for right image.
			String rightImageUrl = wager.getTeam().getImage();
			if (null != rightImageUrl && !rightImageUrl.isEmpty()) {
				Picasso.with(context).load(rightImageUrl).into(viewHolder.ivRightImageView);
			} else {
				viewHolder.ivRightImageView.setImageDrawable(null);
			}
			
			//Set the top part image background color
			viewHolder.ivAwayTeamHomeTeam.setBackgroundColor(Color.parseColor("#" + wager.getTeam().getColor()));
			
			//Set wager title.
			viewHolder.tvWagerTitle.setText((wager.getTeam().getDisplayName().toUpperCase()) + " " + Utility.getFormattedDigit(wager.getLine()));
			
			//Refresh canvas.
			viewHolder.ivLeftImageView.refreshDrawableState();
			viewHolder.ivRightImageView.refreshDrawableState();
		}
		else //Over or under type
		{
			//Set wager title.
			viewHolder.llAwayTeam.setVisibility(View.VISIBLE);
			// Cleared first, so a type that is neither over nor under leaves no stale title from a
			// recycled row.
			viewHolder.tvWagerTitle.setText("");
			if(wager.getType().equalsIgnoreCase(Constants.kUnderType))
			{
				// The sign is stripped from the formatted line, so a line formatted as "-47.5"
				// shows as "UNDER 47.5".
				viewHolder.tvWagerTitle.setText("UNDER " + Utility.getFormattedDigit(wager.getLine()).replace("+", "").replace("-", ""));
			}
			else if(wager.getType().equalsIgnoreCase(Constants.kOverType))
			{
				viewHolder.tvWagerTitle.setText("OVER " + Utility.getFormattedDigit(wager.getLine()).replace("+", "").replace("-", ""));
			}
			
			//Load image from server for left image.
			String leftImageUrl = event.getAwayTeam().getImage();
			// The ImageView is captured as a final local so the anonymous Target can write to it.
			// The Target is kept in the holder, which holds it strongly and lets the next bind of
			// this row cancel it.
			final ImageView ivAway = viewHolder.ivLeftImageView;
			if (null != leftImageUrl && !leftImageUrl.isEmpty()) {
				Picasso.with(context).load(leftImageUrl).noFade().into(viewHolder.awayTarget = new Target() {

		            @Override
		            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		            	// The downloaded bitmap is masked by Utility.maskLeftImage before it is
		            	// shown; a failed load or the placeholder stage leaves the image as it is.
		            	Bitmap bmAway = Utility.maskLeftImage(context, bitmap);
		            	ivAway.setImageBitmap(bmAway);
		            }

		            @Override
		            public void onBitmapFailed(Drawable errorDrawable) { }

		            @Override
		            public void onPrepareLoad(Drawable placeHolderDrawable) { }
		        });
			} else {
				ivAway.setImageDrawable(null);
			}

			//Load image from server for right image.
			String rightImageUrl = event.getHomeTeam().getImage();
			final ImageView ivHome = viewHolder.ivRightImageView;
			if (null != rightImageUrl && !rightImageUrl.isEmpty()) {
				Picasso.with(context).load(rightImageUrl).noFade().into(viewHolder.homeTarget = new Target() {

		            @Override
		            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		            	// Mirrors the away side, with the home bitmap masked by maskRightImage.
		            	Bitmap bmHome = Utility.maskRightImage(context, bitmap);
		            	ivHome.setImageBitmap(bmHome);
		            }

		            @Override
		            public void onBitmapFailed(Drawable errorDrawable) { }

		            @Override
		            public void onPrepareLoad(Drawable placeHolderDrawable) { }
		        });
			} else {
				ivHome.setImageDrawable(null);
			}

			//Refresh canvas.
			viewHolder.ivLeftImageView.refreshDrawableState();
			// The colour strip set next is a bitmap as wide as the parent minus 20dp and 36dp
			// tall. A 1080px parent at density 3 gives 1020 by 108 pixels, split between the away
			// and home colours; the int casts drop fractional pixels.
			viewHolder.ivRightImageView.refreshDrawableState();

			//Top image
			viewHolder.ivAwayTeamHomeTeam.setImageBitmap(Utility.splitColorsForAwayTeamAndHomeTeam(
					(parent.getWidth()) - ((int) (20 * context.getResources()
							.getDisplayMetrics().density)),
							((int) (36 * context.getResources().getDisplayMetrics().density)),
							Color.parseColor("#" + event.getAwayTeam().getColor()),
							Color.parseColor("#" + event.getHomeTeam().getColor())));
		}

		//Contest title
		if(wager.getContest() != null && wager.getContest().getTitle().length() > 0)
		{
			// Contest title comes first, then the pool title, then the pool type's title. An empty
			// title counts as absent and falls through to the next source.
			viewHolder.tvContestTitle.setText(""
					+ (wager.getContest() != null ? wager.getContest()
							.getTitle() : ""));
		}
		else if(wager.getPool() != null && wager.getPool().getTitle().length() > 0)
		{
			viewHolder.tvContestTitle.setText(""
					+ (wager.getPool() != null ? wager.getPool()
							.getTitle() : ""));	
		}
		else if(wager.getPool() != null && wager.getPool().getPoolType() != null && wager.getPool().getPoolType().getTitle().length() > 0)
		{
			viewHolder
			.tvContestTitle
			.setText(""
					+ (wager.getPool().getPoolType() != null ? wager.getPool().getPoolType().getTitle() : ""));	
		}

		//To win
		viewHolder.tvToWin.setText(Utility.getFormattedNumber(new Double(wager.getPoints())) + "PTS");

		//User
		User user = wager.getUser();
		// Initials use the first letter of each name, so Ann Lee shows "AL"; a missing name part
		// gives no letter.
		viewHolder.tvInitials.setText(Utility.initials(user.getFirstName(), user.getLastName()));
		
		//Contest image
		String contestImageUrl = null;
		// The contest picture is the first choice, but a non-empty pool image set below overrides
		// it, so a wager with both shows the pool image.
		if (wager.getContest() != null) {
			contestImageUrl = wager.getContest().getPictureUrl();
		} else if (wager.getPool() != null) {
			contestImageUrl = wager.getPool().getImage();
		}
		// A pool image of length zero does not override, so the contest picture stays in place.
		if(wager.getPool() != null && wager.getPool().getImage() != null && wager.getPool().getImage().length() > 0) 
		{	
			contestImageUrl = wager.getPool().getImage();
		}
		
		if (null != contestImageUrl && !contestImageUrl.isEmpty()) {
			Picasso.with(context).load(contestImageUrl).into(viewHolder.ivContestImage);
		} else {
			// a pool without a picture: a recycled row shows no other wager's picture
			Picasso.with(context).cancelRequest(viewHolder.ivContestImage);
			viewHolder.ivContestImage.setImageDrawable(null);
		}

		// Status is matched by substring, so any status containing "upcoming", "progress" or
		// "finished" counts as that stage.
		String eventStatus = event.getStatus();

		//Check if upcoming or live game? If so then show points to win otherwise points won in case of finished game.
		if (eventStatus.contains("upcoming") || eventStatus.contains("progress")) {
			// For upcoming or live games, the "PTS" text set earlier is replaced by the amount
			// staked and the points it would win, computed from amount, type and line.
			double winPoint = Utility.pointsToWinForWager(
					wager.getAmount(), wagerType, wager.getLine());
			viewHolder.tvToWin.setText(Utility.wagerSpannableStringWithAmountPlayed(
					wager.getAmount(), winPoint));

		} else {
			// A status that matches none of the three stages keeps the plain "PTS" text.
			if (eventStatus.contains("finished")) {
				// The viewer is called "You" when the stored user id preference equals the wager
				// owner's id, and the owner's first name otherwise. parseInt throws if that
				// preference is not a number.
				String playerName = "You";
				if (Integer.parseInt(Utility.getPrefs(context,
						Constants.kUserId)) != wager.getUser().getId()) {
					playerName = wager.getUser().getFirstName();
				} 
				viewHolder.tvToWin.setText(
						Utility.wagerSpannableStringWithResult(wager.getResult(), 
								wager.getPoints(), playerName));
			}
		}
		
		//If sharing is enabled, build the share text for the wager's current stage.
		if (shareEnabled == true) {
			// Any exception while building the text, such as a missing team, leaves the share text
			// empty, and so does a row that no case below matches.
			this.wagerShareText = "";
			try {
				// upcoming and spread or moneyline 
				if (eventStatus.contains("upcoming")
						&& wager.getType() != null  && (wager.getType()
								.equalsIgnoreCase(Constants.kSpreadType) || wager.getType()
								.equalsIgnoreCase(Constants.kMoneyType))) {
					// Money and spread wagers share the spread wording: the picked team's nickname
					// as a hashtag, the formatted line in quotes, the app's handle, then both
					// nicknames as hashtags.
					this.wagerShareText = "I took " + "#"
							+ wager.getTeam().getNickname() + " spread \""
							+ Utility.getFormattedDigit(wager.getLine())
							+ "\" on @ZalvadexApp " + "#"
							+ event.getAwayTeam().getNickname() + " vs "
							+ "#" + event.getHomeTeam().getNickname();
				}
				// upcoming and Over or Under
				else if (eventStatus.contains("upcoming")
						&& wager.getType() != null && (wager.getType()
								.equalsIgnoreCase(Constants.kOverType) || wager.getType()
								.equalsIgnoreCase(Constants.kUnderType))) {
					// Over/under wording uses the raw getLine value rather than getFormattedDigit,
					// and the type string as stored.
					this.wagerShareText = "I took " + wager.getType()
							+ " " + wager.getLine()
							+ " on #" + event.getAwayTeam().getNickname()
							+ " at" + " #"
							+ event.getHomeTeam().getNickname()
							+ " via @ZalvadexApp";
				}
				// Live and spread or moneyline 
				else if (eventStatus.contains("progress")
						&& wager.getType() != null && (wager.getType()
								.equalsIgnoreCase(Constants.kSpreadType) || wager.getType()
								.equalsIgnoreCase(Constants.kMoneyType))) {
					this.wagerShareText = "I have "
							+ "#"
							+ wager.getTeam().getNickname() + " spread \""
							+ Utility.getFormattedDigit(wager.getLine())
							+ "\" on @ZalvadexApp " + "#"
							+ event.getAwayTeam().getNickname() + " vs "
							+ "#" + event.getHomeTeam().getNickname();
				}
				// Live and Over or Under
				else if (eventStatus.contains("progress")
						&& wager.getType() != null && (wager.getType()
								.equalsIgnoreCase(Constants.kOverType) || wager.getType()
								.equalsIgnoreCase(Constants.kUnderType))) {
					this.wagerShareText = "I have " + wager.getType()
							+ " " + wager.getLine()
							+ " on #" + event.getAwayTeam().getNickname()
							+ " at" + " #"
							+ event.getHomeTeam().getNickname()
							+ " via @ZalvadexApp";
				}
				// finished 
				else if (eventStatus.contains("finished")) {

					// Scores come from wager.getEvent() rather than the local event. The winner is
					// named first with its score first: home 24, away 17 gives "#Home def. #Away
					// 24/17, ". A tie goes to the else branch and names the away team first.
					if (wager.getEvent().getHomeScore() > wager.getEvent()
							.getAwayScore()) {
						this.wagerShareText = ""
								+ "#"
								+ wager.getEvent().getHomeTeam().getNickname()
								+ " def. "
								+ "#"
								+ wager.getEvent().getAwayTeam().getNickname()
								+ " "
								+ wager.getEvent().getHomeScore()
								+ "/"
								+ wager.getEvent().getAwayScore() + ", ";

					} else {
						this.wagerShareText = ""
								+ "#"
								+ wager.getEvent().getAwayTeam().getNickname()
								+ " def. "
								+ "#"
								+ wager.getEvent().getHomeTeam().getNickname()
								+ " "
								+ wager.getEvent().getAwayScore()
								+ "/"
								+ wager.getEvent().getHomeScore() + ", ";

					}

					// Only a result equal to "loss" in any case uses the losing wording, with
					// absolute points so -50 reads as 50. Any other result string reads as a win.
					if (wager.getResult().equalsIgnoreCase("loss")) {

						wagerShareText = wagerShareText
								+ "I lost "
								+ Math.abs(wager.getPoints())
								+ " pts on @ZalvadexApp";

					} 
					else {

						wagerShareText = wagerShareText
								+ "I won " + wager.getPoints()
								+ " pts on @ZalvadexApp";
					}

				}
			}catch(Exception ex) {
				wagerShareText = "";
			}

		}

		//Check if user wants to share it!!! Without sharing there is no text, nor a share icon.
		viewHolder.ivShareOnMedia.setVisibility(shareEnabled ? View.VISIBLE : View.GONE);
		// The text travels on the icon's tag because wagerShareText is overwritten by the next row
		// bound; the click reads the tag of the icon that was tapped.
		viewHolder.ivShareOnMedia.setTag(wagerShareText);
		// A new listener is set on every bind, replacing the one from the wager this row showed
		// before.
		viewHolder.ivShareOnMedia.setOnClickListener(new View.OnClickListener() {
			/**
			 * @desc OnClick : Showing the view on sharing list
			 */
			@Override
			public void onClick(View v) {

				try {
					//Perform share operation
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					// The subject is the app name string and the body is the tag text.
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context
							.getString(R.string.app_name));
					sharingIntent.putExtra(Intent.EXTRA_TEXT, "" + v.getTag().toString());
					// The send intent is wrapped in a chooser titled "Share via". Any exception
					// while building or starting it shows the try-again toast instead.
					context.startActivity(Intent.createChooser(sharingIntent,
							"Share via"));
				} catch (Exception ex) {
					Toast.makeText(
							context,
							context.getResources().getString(R.string.please_try_again_later),
							Toast.LENGTH_LONG).show();
				}

			}
		});
		return convertView;
	}

	/**
	 * Renders a view into a new ARGB_8888 bitmap of its current size, drawing its background first
	 * (white if it has none) and then the view on top. A view not yet laid out has width or height
	 * 0, which createBitmap rejects with an exception.
	 */
	public static Bitmap getBitmapFromView(View view) {
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable =view.getBackground();
		if (bgDrawable!=null) bgDrawable.draw(canvas);
		else canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return returnedBitmap;
	}
}
