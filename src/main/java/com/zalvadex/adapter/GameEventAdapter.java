/*
 * Backs a list of events with two row layouts: events whose context type is "CustomEvent" get a
 * picture, title and subtitle, and all others get a matchup row with team names, start time, wager
 * count and both teams' logos on their team colours. getItemViewType and getView make the same
 * case-insensitive test, so recycled rows always come back with the layout their holder was built
 * for. Matchup rows are filled by setContent from the holder stored in the view's tag.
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
import com.zalvadex.database.entity.Event;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.ui.KnockoutHTF30JuniorWelterwtTextView;
import com.zalvadex.utility.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GameEventAdapter extends BaseAdapter {

	private ArrayList<Event>	events;
	private Context				context;

	public GameEventAdapter(ArrayList<Event> eventItems, Context context) {
		this.events = eventItems;
		this.context = context;
	}

	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the caller must call it
	 * for the list to redraw.
	 */
	public void setData(ArrayList<Event> eventItems){

		this.events = eventItems;
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Event getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two values getItemViewType returns, 0 for custom events and 1 for everything
		// else.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Event eventItem = events.get(position);
		if (eventItem.getContextType().equalsIgnoreCase("CustomEvent")) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Event eventItem = events.get(position);
		View view = convertView;

		// Used only when a row is inflated; a recycled view supplies its own holder from its tag
		// instead.
		ViewHolder viewHolder = new ViewHolder();
		if (eventItem.getContextType().equalsIgnoreCase("CustomEvent")) {
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_local_contest, parent,
						false);
				viewHolder.ivContestImage = (ImageView) view.findViewById(R.id.ivContestImage);
				viewHolder.tvContestTitle = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvContestTitle);
				viewHolder.tvContestSubTitle = (KnockoutHTF30JuniorWelterwtTextView) view
						.findViewById(R.id.tvContestSubTitle);

				view.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) view.getTag();
			}

			final String contestPic = eventItem.getPicture();

			// A picture string of one character or fewer counts as absent, and the image is
			// cleared so a recycled row does not show the previous event's picture.
			if (contestPic != null && contestPic.length() > 1) {

				Picasso.with(context).load(contestPic).into(viewHolder.ivContestImage);
			} else {
				viewHolder.ivContestImage.setImageDrawable(null);
			}
			// A null title or subtitle shows as the text "null" rather than throwing.
			viewHolder.tvContestTitle.setText("" + eventItem.getTitle());
			viewHolder.tvContestSubTitle.setText("" + eventItem.getSubtitle());
		} else {
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_league_events, parent, false);

				viewHolder.tvTeamName = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvTeamName);
				viewHolder.tv_league_event_time = (KnockoutHTF30JuniorWelterwtTextView) view
						.findViewById(R.id.tv_league_event_time);
				viewHolder.tvNoOfBets = (KnockoutHTF30JuniorWelterwtTextView) view.findViewById(R.id.tvNoOfBets);
				viewHolder.iv_event_team_1 = (ImageView) view.findViewById(R.id.iv_event_team_1);
				viewHolder.iv_event_team_2 = (ImageView) view.findViewById(R.id.iv_event_team_2);

				view.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) view.getTag();
			}

			// setContent runs only when both the holder and the event are present.
			if (viewHolder != null && eventItem != null) {
				setContent(viewHolder, eventItem);
			}
		}

		return view;
	}

	/**
	 * Nothing is written when the event has no home team; when it has one, the away team is
	 * dereferenced without a check and must be present too.
	 */
	public void setContent(ViewHolder viewHolder, Event eventItem) {

		if (eventItem.getHomeTeam() != null) {

			viewHolder.tvTeamName.setText(Utility.gameSpannableStringWithHomeTeamAndAwayTeam(context,
					eventItem.getHomeTeam(), eventItem.getAwayTeam()));
			// The start time string is parsed and reformatted by Utility, then " @" and the home
			// team's nickname are appended.
			viewHolder.tv_league_event_time.setText(Utility.stringFromDate(Utility.dateFromZalvadexDateString((eventItem
					.getStartTime()))) + " @" + eventItem.getHomeTeam().getNickname());

			// The stored colour carries no "#", so "1A2B3C" becomes "#1A2B3C"; Color.parseColor
			// throws IllegalArgumentException unless the result is 6 or 8 hex digits after the
			// "#".
			viewHolder.iv_event_team_1.setBackgroundColor(Color.parseColor("#" + eventItem.getHomeTeam().getColor()));

			String betsLabel = " BETS";
			// Exactly one wager reads "1 BET"; any other count, including 0, uses "BETS".
			if (eventItem.getTotalWagers() == 1) {
				betsLabel = " BET";
			}
			viewHolder.tvNoOfBets.setText(eventItem.getTotalWagers() + betsLabel);
			// fit() waits until the image view is measured and scales the logo to its size, and
			// centerCrop() fills it by cropping; the team colour set above shows behind the logo.
			Picasso.with(context).load(eventItem.getHomeTeam().getImage()).fit().centerCrop()
					.into(viewHolder.iv_event_team_1);

			viewHolder.iv_event_team_2.setBackgroundColor(Color.parseColor("#" + eventItem.getAwayTeam().getColor()));

			Picasso.with(context).load(eventItem.getAwayTeam().getImage()).fit().centerCrop()
					.into(viewHolder.iv_event_team_2);
		}

	}

	/**
	 * Static, so it holds no reference to the adapter; the private fields stay reachable from the
	 * enclosing class.
	 */
	static class ViewHolder {
		public ImageView ivContestImage;
		public GothamHTFCondensedBoldTextView tvContestTitle;
		public KnockoutHTF30JuniorWelterwtTextView tvContestSubTitle;

		private GothamHTFCondensedBoldTextView tvTeamName;
		private KnockoutHTF30JuniorWelterwtTextView tv_league_event_time;
		private KnockoutHTF30JuniorWelterwtTextView tvNoOfBets;
		private ImageView iv_event_team_1;
		private ImageView iv_event_team_2;

	}

}
