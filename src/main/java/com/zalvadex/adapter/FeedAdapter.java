/*
 * Backs a list of feed entries, turning each Feed into one of four row layouts chosen by its
 * action string: a new contest, a contest winner, a pool winner or a pool invitation.
 * getItemViewType and getView test the same four action strings in the same order, so for those
 * actions the recycling type a row gets matches the layout getView inflated for it. Each row
 * caches its child views in a ViewHolder stored as the view's tag, and images load asynchronously
 * through Picasso. Pool invitation rows load the pool picture twice: into an image view, then on
 * success into a Target whose bitmap is shrunk and blurred with RenderScript into a background.
 */
package com.zalvadex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvadex.activity.R;
import com.zalvadex.database.entity.Contest;
import com.zalvadex.database.entity.Feed;
import com.zalvadex.database.entity.Pool;
import com.zalvadex.database.entity.PoolType;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.ui.KnockoutHTF30JuniorWelterwtTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FeedAdapter extends BaseAdapter {

    private static String TAG = "FeedAdapter";

    /**
     * Used for every Picasso call and, inside the blur callback, for RenderScript and the
     * resources of the background drawable.
     */
    private Context context;

    /**
     * Held by reference, not copied, so getCount and getView always read the list's current
     * contents.
     */
    private ArrayList<Feed> feed;

    public FeedAdapter(Context c, ArrayList<Feed> feedItems) {
        this.context = c;
        this.feed = feedItems;
    }

    @Override
    public int getCount() {
        return feed.size();
    }

    @Override
    public Feed getItem(int position) {
        return feed.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // ListView expects every value from getItemViewType to lie between 0 and this count minus
        // one; the four actions map to 0 through 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {

        Feed feedItem = feed.get(position);
        final String action = feedItem.getAction();

        // Matching ignores case, so "New-Contest" and "new-contest" give the same type.
        if (action.equalsIgnoreCase("new-contest")) {
            return 0;
        } else if (action.equalsIgnoreCase("contest-winner")) {
            return 1;
        } else if (action.equalsIgnoreCase("pool-winner")) {
            return 2;
        } else if (action.equalsIgnoreCase("pool-invite")) {
            return 3;
        }

        // Any other action falls back to BaseAdapter's default type of 0.
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        Feed feedItem = feed.get(position);

        // This fresh holder survives only when a row is inflated below; for a recycled view it is
        // replaced by the holder stored in the view's tag.
        ViewHolder viewHolder = new ViewHolder();

        final String action = feedItem.getAction();

        if (action.equalsIgnoreCase("new-contest")) {

            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_feed_contest, parent, false);

                viewHolder.ivContest = (ImageView) view.findViewById(R.id.ivContest);
                viewHolder.tvContestTitle = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvContestTitle);
                viewHolder.tvContestDescription = (KnockoutHTF30JuniorWelterwtTextView) view.findViewById(R.id.tvContestDescription);
                viewHolder.btnJoinNow = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.btnJoinNow);

                view.setTag(viewHolder);
            }

            // For a newly inflated view this reads back the same holder just stored; for a
            // recycled view it is the holder saved when that view was first built.
            viewHolder = (ViewHolder) view.getTag();

            final Contest contest = feedItem.getContest();

            if (contest.getType().equalsIgnoreCase(Constants.kContestTypeNational)) {
                // Drops any load still pending for this recycled image view before the new
                // contest's picture is requested.
                Picasso.with(context).cancelRequest(viewHolder.ivContest);
                Picasso.with(context).load(contest.getBigPictureUrl()).into(viewHolder.ivContest);
            } else {
                Picasso.with(context).load(contest.getSponsor().getPictureUrl()).into(viewHolder.ivContest);
            }

            // Concatenating with "" makes a null title or subtitle show as the text "null" instead
            // of throwing.
            viewHolder.tvContestTitle.setText("" + contest.getTitle());
            viewHolder.tvContestDescription.setText("" + contest.getSubtitle());

            // The join button disappears once the user has joined and reappears for unjoined
            // contests, so a recycled row never keeps the previous state.
            if (feedItem.getContest().isJoined()) {
                viewHolder.btnJoinNow.setVisibility(View.GONE);
            } else {
                viewHolder.btnJoinNow.setVisibility(View.VISIBLE);
            }

        } else if (action.equalsIgnoreCase("contest-winner")) {

            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_feed_contest_winner, parent, false);

                viewHolder.ivContest = (ImageView) view.findViewById(R.id.ivContest);
				viewHolder.ivUserProfilePicture = (ImageView) view.findViewById(R.id.ivUserProfilePicture);
				viewHolder.tvInitials = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvInitials);
                viewHolder.tvContestWinnerTitle = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvContestWinnerTitle);


                viewHolder.tvPoints = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvPoints);

                view.setTag(viewHolder);
            }

            viewHolder = (ViewHolder) view.getTag();

            final Contest contest = feedItem.getContest();

            if (contest.getType().equalsIgnoreCase(Constants.kContestTypeNational)) {
                Picasso.with(context).load(contest.getBigPictureUrl()).into(viewHolder.ivContest);
            } else {
                Picasso.with(context).load(contest.getSponsor().getPictureUrl()).into(viewHolder.ivContest);
            }

            viewHolder.tvContestWinnerTitle.setText(feedItem.getUser().getFirstName() + " " + feedItem.getUser().getLastName());

			// A null or empty first or last name gives no letter.
			viewHolder.tvInitials.setText(Utility.initials(feedItem.getUser().getFirstName(), feedItem.getUser().getLastName()));

			// The formatted balance is followed directly by "PTS" with no space.
			final String points = Utility.getFormattedNumber(feedItem.getUser().getPoints().getBalance());
			viewHolder.tvPoints.setText("" + points + "PTS");


			// A null picture makes isEmpty throw a NullPointerException; the catch prints its
			// stack trace and the image view is left as it was.
			try {
				final String userPic = feedItem.getUser().getPicture();

				if (! userPic.isEmpty())
				{

					Picasso
							.with(context)
							.load(userPic + "")
							.into(viewHolder.ivUserProfilePicture);
				} else
				{
					// Clearing the drawable stops a recycled row from showing the previous user's
					// picture.
					viewHolder.ivUserProfilePicture.setImageDrawable(null);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

        }
		else if (action.equalsIgnoreCase("pool-winner")) {

			if (view == null) {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_item_feed_pool_winner, parent, false);

				viewHolder.ivContest = (ImageView) view.findViewById(R.id.ivContest);
				viewHolder.ivUserProfilePicture = (ImageView) view.findViewById(R.id.ivUserProfilePicture);


				viewHolder.tvInitials = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvInitials);
				viewHolder.tvPoolWinnerTitle = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvPoolWinnerTitle);
				viewHolder.tvPoolWinnerTitleLabel = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvPoolWinnerTitleLabel);

				viewHolder.tvPoints = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvPoints);

				view.setTag(viewHolder);
			}

			viewHolder = (ViewHolder) view.getTag();

			final Pool pool = feedItem.getPool();

			// A pool type may have no picture URL at all.
			final String poolPic = pool.getPoolType().getPictureUrl();

			// Both null and empty count as no picture.
			if (poolPic != null && ! poolPic.isEmpty())
			{
				Picasso
						.with(context)
						.load(poolPic)
						.into(viewHolder.ivContest);
			} else
			{
				// Cancelling first keeps an earlier request for this recycled view from delivering
				// its image after the view was cleared.
				Picasso.with(context).cancelRequest(viewHolder.ivContest);
				viewHolder.ivContest.setImageDrawable(null);
			}


			viewHolder.tvPoolWinnerTitle.setText(feedItem.getUser().getFirstName() + " " + feedItem.getUser().getLastName());
			viewHolder.tvInitials.setText(Utility.initials(feedItem.getUser().getFirstName(), feedItem.getUser().getLastName()));
			// The pool title is upper-cased and suffixed, so a pool titled "Office" shows "OFFICE
			// WINNER".
			viewHolder.tvPoolWinnerTitleLabel.setText(pool.getTitle().toUpperCase() + " WINNER");

			final String points = Utility.getFormattedNumber(feedItem.getUser().getPoints().getBalance());
			viewHolder.tvPoints.setText("" + points + "PTS");


			final String userPic = feedItem.getUser().getPicture();

			// Here null is tested directly, so no exception handling is needed for a missing
			// picture.
			if (userPic != null && ! userPic.isEmpty())
			{

				Picasso
						.with(context)
						.load(userPic + "")
						.into(viewHolder.ivUserProfilePicture);
			} else
			{
				viewHolder.ivUserProfilePicture.setImageDrawable(null);
			}




		}
		else if (action.equalsIgnoreCase("pool-invite")) {

			if (view == null) {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_item_feed_pool_invite, parent, false);


				viewHolder.PoolTypeImgBG = (ImageView) view.findViewById(R.id.PoolTypeImgBG);
				viewHolder.vBgBlur = view.findViewById(R.id.vBgBlur);

				viewHolder.ivProfileImageHome = (CircleImageView) view.findViewById(R.id.ivProfileImageHome);
				viewHolder.tvInitials = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvInitials);
				viewHolder.tvPoolCreator = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvPoolCreator);


				viewHolder.tvPoolTitle = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvPoolTitle);
				viewHolder.tvPoolSubTitle = (KnockoutHTF30JuniorWelterwtTextView) view.findViewById(R.id.tvPoolSubTitle);
				viewHolder.tvMessageInvitation = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvMessageInvitation);
				viewHolder.btnJoinNow = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.btnJoinNow);

				view.setTag(viewHolder);
			}

			// Declared final because the Picasso Callback and Target below are anonymous classes
			// that capture it.
			final ViewHolder finalViewHolder = (ViewHolder) view.getTag();

			final Pool pool = feedItem.getPool();

			final String poolPic = pool.getPoolType().getPictureUrl();


			// When the creator has a picture the initials are hidden; without one (null or empty)
			// they are shown again, also in a recycled row. Any exception from an empty name is
			// swallowed.
			try {

				if (feedItem.getPool().getCreator().getPicture() != null && ! feedItem.getPool().getCreator().getPicture().isEmpty())
				{
					Picasso.with(context).load(feedItem.getPool().getCreator().getPicture()).into(finalViewHolder.ivProfileImageHome);
					finalViewHolder.tvInitials.setVisibility(View.INVISIBLE);

				} else
				{
					finalViewHolder.ivProfileImageHome.setImageDrawable(null);
					finalViewHolder.tvInitials.setVisibility(View.VISIBLE);
					finalViewHolder.tvInitials.setText(feedItem.getPool().getCreator().getFirstName().substring(0, 1).toUpperCase() + feedItem.getPool().getCreator().getLastName().substring(0,1).toUpperCase());
				}

			} catch (Exception e)
			{

			}

			// A URL of one character or fewer counts as absent, and then no background or blur is
			// loaded.
			if (poolPic != null && poolPic.length() > 1) {

				// The Callback fires only after the first load reaches PoolTypeImgBG; the blur
				// load starts only on that success.
				Picasso
						.with(context)
						.load(poolPic)
						.into(finalViewHolder.PoolTypeImgBG, new Callback() {
							@Override
							public void onSuccess() {
								// The holder keeps the Target, which Picasso itself holds only weakly.
								Picasso.with(context)
										.load(poolPic)
										.into(finalViewHolder.blurTarget = new Target() {

											@Override
											public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

												// Downscale and blur the pool picture for the background
												int width = Math.round(bitmap.getWidth() * 0.1f);
												int height = Math.round(bitmap.getHeight() * 0.1f);

												Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
												// Gives the blur a destination bitmap with the same
												// size as the downscaled input.
												Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

												RenderScript rs = RenderScript.create(context);
												// U8_4 is four 8-bit channels per pixel, the layout
												// of the ARGB bitmaps handed to the allocations.
												ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
												Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
												Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
												// Because the bitmap is a tenth of full size, a
												// radius of 2 blurs about as widely as a radius of
												// 20 would at full size once the background is
												// stretched back up; ScriptIntrinsicBlur accepts
												// radii above 0 and up to 25.
												theIntrinsic.setRadius(2f);
												theIntrinsic.setInput(tmpIn);
												theIntrinsic.forEach(tmpOut);
												tmpOut.copyTo(outputBitmap);
												// Releases the context with its script and allocations.
												rs.destroy();

												// setBackground exists only from API 16 (Jelly
												// Bean); older versions need the
												// setBackgroundDrawable call.
												if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
													finalViewHolder.vBgBlur.setBackgroundDrawable(new BitmapDrawable(context.getResources(), outputBitmap));
												} else {
													finalViewHolder.vBgBlur.setBackground(new BitmapDrawable(context.getResources(), outputBitmap));
												}


											}

											// A failed blur load leaves vBgBlur's background
											// unchanged.
											@Override
											public void onBitmapFailed(Drawable errorDrawable) {

											}

											// No placeholder is shown while the blur load is
											// pending.
											@Override
											public void onPrepareLoad(Drawable placeHolderDrawable) {

											}
										});

							}

							// When the first load fails, the blur load is never started.
							@Override
							public void onError() {
							}
						});
			}

			// This overwrites the upper-cased initials set above with the names' own case. A null
			// or empty name part gives no letter.
			finalViewHolder.tvInitials.setText(Utility.initials(feedItem.getPool().getCreator().getFirstName(), feedItem.getPool().getCreator().getLastName()));

			// Both name parts are upper-cased and joined by one space; a null first or last name
			// throws here, outside any try block.
			finalViewHolder.tvPoolCreator.setText(feedItem.getPool().getCreator().getFirstName().toUpperCase() + " " + feedItem.getPool().getCreator().getLastName().toUpperCase());

			final PoolType poolType = pool.getPoolType();

			finalViewHolder.tvPoolTitle.setText("" + poolType.getTitle());

			// The creator's first name is inserted in place of %s.
			final String inviteMessage = String.format("%s invited you. Click 'Join Now' & start betting with friends", feedItem.getPool().getCreator().getFirstName());
			finalViewHolder.tvMessageInvitation.setText(inviteMessage);

			// Both branches set the subtitle and show the invitation message; only the join
			// button's visibility depends on whether the pool was joined.
			if (feedItem.getPool().isJoined()) {
				finalViewHolder.tvPoolSubTitle.setText("" + poolType.getSubtitle());
				finalViewHolder.btnJoinNow.setVisibility(View.GONE);
				finalViewHolder.tvMessageInvitation.setVisibility(View.VISIBLE);
			} else {
				finalViewHolder.tvMessageInvitation.setVisibility(View.VISIBLE);
				finalViewHolder.tvPoolSubTitle.setText("" + poolType.getSubtitle());
				finalViewHolder.btnJoinNow.setVisibility(View.VISIBLE);
			}
		}

        return view;
    }

	/**
	 * One holder type serves all four layouts; each layout fills only the fields its branch looks
	 * up, and the rest stay null.
	 */
	public class ViewHolder {

		// new-contest, contest-winner & pool-winner
		public ImageView ivContest;

		// contest-winner & pool-winner (initials also pool-invite)
		public ImageView ivUserProfilePicture;
		public GothamHTFCondensedBoldTextView tvInitials;

		// contest-winner
		public GothamHTFCondensedBoldTextView tvContestWinnerTitle;

		// pool-winner
		public GothamHTFCondensedBoldTextView tvPoolWinnerTitle;

		// pool-winner
		public GothamHTFCondensedBoldTextView tvPoolWinnerTitleLabel;

		// pool-invite
		public ImageView 									PoolTypeImgBG;
		public View 									vBgBlur;
		/**
		 * Replaced on each blur load, so only the latest Target for this row is kept.
		 */
		public Target 									blurTarget;
		public CircleImageView 						ivProfileImageHome;
		public GothamHTFCondensedBoldTextView 				tvPoolCreator;
		public GothamHTFCondensedBoldTextView 				tvPoolTitle;
		public KnockoutHTF30JuniorWelterwtTextView 			tvPoolSubTitle;
		public GothamHTFCondensedBoldTextView 				tvMessageInvitation;

		// new-contest (join button also pool-invite)
		public GothamHTFCondensedBoldTextView tvContestTitle;
		public KnockoutHTF30JuniorWelterwtTextView tvContestDescription;
		public GothamHTFCondensedBoldTextView btnJoinNow;

		/**
		 * Filled only by the contest-winner and pool-winner layouts.
		 */
		public GothamHTFCondensedBoldTextView tvPoints;


	}
}
