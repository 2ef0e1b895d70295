/*
 * Fills the rows of a game's betting-line list, one row per LineSet, for an
 * IndividualGameActivity. getView chooses how to draw a row from the line's title. Spread and
 * moneyline rows show each team's formatted line over a rounded block in the team color, with the
 * team image loaded into the same view. Over/under rows show O and U totals beside team logos and
 * a two-color split strip. Tapping the home or away value hands the row's LineSet back to the
 * activity, and the info icon opens a dialog whose text showInfoDialog picks from the same title.
 */
package com.zalvadex.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvadex.activity.IndividualGameActivity;
import com.zalvadex.activity.R;
import com.zalvadex.database.entity.Event;
import com.zalvadex.database.entity.LineSet;
import com.zalvadex.ui.AwayHomeBgImageView;
import com.zalvadex.ui.CustomDialog;
import com.zalvadex.ui.CustomImageView;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.ui.KnockoutHTF30JuniorWelterwtTextView;
import com.zalvadex.ui.RoundedImageView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class IndividualGameAdapter extends BaseAdapter {

	private IndividualGameActivity activity;
	private Event game;
	/**
	 * The caller's list is kept by reference and read directly by getCount, getItem and getView,
	 * so changes to it appear after notifyDataSetChanged.
	 */
	private ArrayList<LineSet> lineSets;
	private String TAG = "IndividualGameAdapter";
	/**
	 * Screen density truncated to an int once, when the adapter is built; on a 1.5 screen it is 1,
	 * so density * 10 gives a 10 px corner radius, and on a 3.0 screen it gives 30 px.
	 */
	private int density;

	public IndividualGameAdapter(IndividualGameActivity activity, Event game, ArrayList<LineSet> lineSets) {
		this.lineSets = lineSets;
		this.game = game;
		this.activity = activity;
		density = (int) activity.getResources().getDisplayMetrics().density;
	}

	@Override
	public int getCount() {
		return lineSets.size();
	}

	@Override
	public LineSet getItem(int position) {
		return lineSets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids do not tell lines apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		final LineSet lineSet = lineSets.get(position);
		ViewHolder holder = new ViewHolder();

		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// stored in its tag, so each branch below has to reset every view it uses.
		if (convertView == null) {

			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_individual_events, parent, false);
			holder.tv_individual_event_line = (KnockoutHTF30JuniorWelterwtTextView) convertView.findViewById(R.id.tv_individual_event_line);
			holder.tvAwayTeam = (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvAwayTeam);
			holder.tvHomeTeam = (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvHomeTeam);
			holder.ivAwayTeam1 = (CustomImageView) convertView.findViewById(R.id.ivAwayTeam1);
			holder.ivHomeTeam1 = (CustomImageView) convertView.findViewById(R.id.ivHomeTeam1);
			holder.ivAwayTeam2 = (CustomImageView) convertView.findViewById(R.id.ivAwayTeam2);
			holder.ivHomeTeam2 = (CustomImageView) convertView.findViewById(R.id.ivHomeTeam2);
			holder.ivAwayHomeTeam1 = (AwayHomeBgImageView) convertView.findViewById(R.id.ivAwayHomeTeam1);
			holder.ivAwayHomeTeam2 = (AwayHomeBgImageView) convertView.findViewById(R.id.ivAwayHomeTeam2);
			holder.viewAwayTeam = (RoundedImageView) convertView.findViewById(R.id.viewAwayTeam);
			holder.viewHomeTeam = (RoundedImageView) convertView.findViewById(R.id.viewHomeTeam);
			holder.iv_individual_event_info = (ImageView) convertView.findViewById(R.id.iv_individual_event_info);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_individual_event_line.setText(lineSet.getLineTitle());

		// Titles are compared case-insensitively against the constants; a title matching none of
		// the three leaves the team views and strips as they were.
		if (lineSet.getLineTitle().equalsIgnoreCase(Constants.kStraightSpreadTitle)) {
			holder.ivAwayHomeTeam1.setVisibility(View.GONE);
			holder.ivAwayHomeTeam2.setVisibility(View.GONE);
			holder.tvHomeTeam.setText("" + Utility.getFormattedDigit(lineSet.getHomeLine().getLine()));
			holder.tvAwayTeam.setText("" + Utility.getFormattedDigit(lineSet.getAwayLine().getLine()));

			// Both gradient stops are the same team color, so the drawable is a flat rounded fill;
			// the color string is prefixed with '#', and Color.parseColor throws
			// IllegalArgumentException if the result is not a valid color.
			GradientDrawable gdAway = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#" + game.getAwayTeam().getColor()), Color.parseColor("#" + game.getAwayTeam().getColor()) });
			gdAway.setCornerRadius(density * 10);
			holder.viewAwayTeam.setImageDrawable(gdAway);

			GradientDrawable gdHome = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#" + game.getHomeTeam().getColor()), Color.parseColor("#" + game.getHomeTeam().getColor()) });
			gdHome.setCornerRadius(density * 10);
			holder.viewHomeTeam.setImageDrawable(gdHome);

			holder.viewHomeTeam.setBgColor(Color.parseColor("#" + game.getHomeTeam().getColor()));
			holder.viewAwayTeam.setBgColor(Color.parseColor("#" + game.getAwayTeam().getColor()));

			// fit() waits for the view's measured size and scales the team image to it before
			// centerCrop.
			Picasso.with(activity).load(game.getHomeTeam().getImage()).fit().centerCrop().into(holder.viewHomeTeam);
			Picasso.with(activity).load(game.getAwayTeam().getImage()).fit().centerCrop().into(holder.viewAwayTeam);
		} else if (lineSet.getLineTitle().equalsIgnoreCase(Constants.kMoneyLineTitle)) {
			holder.ivAwayHomeTeam1.setVisibility(View.GONE);
			holder.ivAwayHomeTeam2.setVisibility(View.GONE);
			holder.tvHomeTeam.setText("" + Utility.getFormattedDigit(lineSet.getHomeLine().getLine()));
			holder.tvAwayTeam.setText("" + Utility.getFormattedDigit(lineSet.getAwayLine().getLine()));

			GradientDrawable gdAway = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#" + game.getAwayTeam().getColor()), Color.parseColor("#" + game.getAwayTeam().getColor()) });
			gdAway.setCornerRadius(density * 10);
			holder.viewAwayTeam.setImageDrawable(gdAway);

			GradientDrawable gdHome = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#" + game.getHomeTeam().getColor()), Color.parseColor("#" + game.getHomeTeam().getColor()) });
			gdHome.setCornerRadius(density * 10);
			holder.viewHomeTeam.setImageDrawable(gdHome);

			holder.viewHomeTeam.setBgColor(Color.parseColor("#" + game.getHomeTeam().getColor()));
			holder.viewAwayTeam.setBgColor(Color.parseColor("#" + game.getAwayTeam().getColor()));

			Picasso.with(activity).load(game.getHomeTeam().getImage()).fit().centerCrop().into(holder.viewHomeTeam);
			Picasso.with(activity).load(game.getAwayTeam().getImage()).fit().centerCrop().into(holder.viewAwayTeam);
		} else if (lineSet.getLineTitle().equalsIgnoreCase(Constants.kOverUnderTitle)) {
			// Only over/under rows show the split-color strips; the spread and moneyline branches
			// hide them.
			holder.ivAwayHomeTeam1.setVisibility(View.VISIBLE);
			holder.ivAwayHomeTeam2.setVisibility(View.VISIBLE);
			// The home side shows the over and the away side the under, printed raw with '.0'
			// removed, so an over line of 47.0 shows 'O47' and 47.5 shows 'O47.5'.
			holder.tvHomeTeam.setText("O" + ("" + lineSet.getOverLine().getLine()).replace(".0", ""));
			holder.tvAwayTeam.setText("U" + ("" + lineSet.getUnderLine().getLine()).replace(".0", ""));

			// The same two team images go into both pairs of logo views.
			Picasso.with(activity).load(game.getHomeTeam().getImage()).fit().centerCrop().into(holder.ivHomeTeam1);
			Picasso.with(activity).load(game.getAwayTeam().getImage()).fit().centerCrop().into(holder.ivAwayTeam1);
			Picasso.with(activity).load(game.getHomeTeam().getImage()).fit().centerCrop().into(holder.ivHomeTeam2);
			Picasso.with(activity).load(game.getAwayTeam().getImage()).fit().centerCrop().into(holder.ivAwayTeam2);

			// The 33 is scaled by screen density into pixels; at density 2.0 it is 66 px, so a 720
			// px wide list gives a strip width of (720 - 66) / 2 = 327 px.
			int horizontalInset = (int) (33 * activity.getResources().getDisplayMetrics().density);
			// half of the row width, split between away and home team colors
			Bitmap img = Utility.splitColorsForAwayTeamAndHomeTeam((parent.getWidth() - horizontalInset) / 2, 50, Color.parseColor("#" + game.getAwayTeam().getColor()), Color.parseColor("#" + game.getHomeTeam().getColor()));

			// One bitmap is shared by both strips.
			holder.ivAwayHomeTeam1.setImageBitmap(img);
			holder.ivAwayHomeTeam2.setImageBitmap(img);
		}

		// Listeners are set on every call, not only on inflation, so a recycled row's buttons
		// report the current row's LineSet, captured as final above.
		holder.tvHomeTeam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				activity.gameLineClickedHomeButton(lineSet);
			}
		});

		holder.tvAwayTeam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.gameLineClickedAwayButton(lineSet);
			}
		});

		// The dialog text is chosen from the same title that chose the row's layout.
		holder.iv_individual_event_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showInfoDialog(lineSet.getLineTitle());
			}
		});

		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById; it is stored as the row
	 * view's tag.
	 */
	public class ViewHolder {

		private ImageView iv_individual_event_info;
		private KnockoutHTF30JuniorWelterwtTextView tv_individual_event_line;
		private CustomImageView ivAwayTeam1, ivAwayTeam2, ivHomeTeam1, ivHomeTeam2;
		private AwayHomeBgImageView ivAwayHomeTeam1, ivAwayHomeTeam2;
		private RoundedImageView viewAwayTeam, viewHomeTeam;
		private GothamHTFCondensedBoldTextView tvHomeTeam, tvAwayTeam;
	}
	
	/**
	 * Maps the lower-cased title 'moneyline', 'spread' or 'over / under' to a string resource; any
	 * other title leaves the id at 0, which CustomDialog receives unchanged along with the
	 * original title. The title must be non-null, since toLowerCase is called on it.
	 */
	public void showInfoDialog(String display_name){
		int string_resource = 0;
		String lowerCaseTitle = display_name.toLowerCase();
		switch (lowerCaseTitle) {
		case "moneyline":
			string_resource = R.string.notif_money;
			break;
			
		case "spread":
			string_resource = R.string.notif_spread;
			break;
			
		case "over / under":
			string_resource = R.string.notif_over_under;
			break;

		default:
			break;
		}
		
		CustomDialog dialog = new CustomDialog(activity, string_resource, display_name);
		dialog.show();	
		
	}
}
