/*
 * Shows events in two row layouts: custom events with a picture, a title and a status line, and
 * team games with both teams' images, colours, scores and a date or result line. For finished
 * events it sums the points of the matching wagers from the wager list passed in and shows the net
 * as won or lost. Both lists are held as given and read on every getView call. getItemViewType and
 * getView pick the layout by the same test, which lets the list hand back a recycled row of the
 * matching layout.
 */
package com.zalvadex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvadex.activity.R;
import com.zalvadex.database.entity.Event;
import com.zalvadex.database.entity.Wager;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.ui.KnockoutHTF30JuniorWelterwtTextView;
import com.zalvadex.utility.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

public class EventsAdapter extends BaseAdapter
{
    private static String TAG = "EventsAdapter";
    private ArrayList<Event> events;
    private ArrayList<Wager> wagers;
    private Context context;

    public EventsAdapter(Context c, ArrayList<Wager> w, ArrayList<Event> e)
    {
        context = c;
        wagers = w;
        events = e;
    }

    @Override
    public int getCount()
    {
        return events.size();
    }

    @Override
    public Event getItem(int pos)
    {
        return events.get(pos);
    }

    @Override
    public long getItemId(int pos)
    {
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        // Two types, 0 for custom events and 1 for team games, matching the two values
        // getItemViewType can return.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        Event game = events.get(position);
        // The "CustomEvent" test ignores case and is the same one getView uses. So the recycled
        // view handed to getView has the layout of the branch it enters.
        if(game.getContextType().equalsIgnoreCase("CustomEvent")) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        Event game = events.get(i);
        ViewHolder holder = new ViewHolder();

        if (game.getContextType().equalsIgnoreCase("CustomEvent")) {
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_custom_event, viewGroup, false);

                holder.ivContestImage = (ImageView) view.findViewById(R.id.ivContestImage);
                holder.tvEventTitle = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvEventTitle);
                holder.tvEventSubTitle = (KnockoutHTF30JuniorWelterwtTextView) view.findViewById(R.id.tvEventSubTitle);

                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            String contestPic = game.getPicture();

            // A null or one-character picture string clears the image instead of loading it, so a
            // recycled row shows no stale picture.
            if (contestPic != null && contestPic.length() > 1 ) {
                Picasso.with(context).load(contestPic).into(holder.ivContestImage);
            } else {
                holder.ivContestImage.setImageDrawable(null);
            }

            holder.tvEventTitle.setText("" + game.getTitle());

            // Status is matched with contains, so any status holding "finished" counts as
            // finished.
            if (game.getStatus().contains("finished")) {
                int points = 0;

                // Only wagers typed "custom" are summed, matched by their custom event's id. For
                // example, wagers of 50 and -80 on this event give -30, shown in red as "YOU LOST
                // 30PTS".
                for(Wager wager : wagers) {
                    if(wager.getType().equalsIgnoreCase("custom")) {
                        Event cEvent = wager.getCustomEvent();
                        if(cEvent.getId() == game.getId()) {
                            points += wager.getPoints();
                        }
                    }
                }

                // Zero counts as a win, so a finished event with no matching wagers shows "YOU WON
                // 0PTS" in green.
                if (points < 0) {
                    holder.tvEventSubTitle.setTextColor(Color.rgb(230,66,40));
                    holder.tvEventSubTitle.setText("YOU LOST " + Math.abs(points) + "PTS");
                } else {
                    holder.tvEventSubTitle.setTextColor(Color.rgb(86, 185, 27));
                    holder.tvEventSubTitle.setText("YOU WON " + Math.abs(points) + "PTS");
                }

            } else {
                // the layout's colour, not a recycled finished row's red or green
                holder.tvEventSubTitle.setTextColor(Color.rgb(201, 194, 176));
                holder.tvEventSubTitle.setText("" + game.getProgress());
            }

        } else {
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_event, viewGroup, false);

                holder.ivHomeTeam = (ImageView) view.findViewById(R.id.ivHomeTeam);
                holder.ivAwayTeam = (ImageView) view.findViewById(R.id.ivAwayTeam);
                holder.tvTeams = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvTeams);
                holder.tvAwayTeam = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvAwayTeam);
                holder.tvHomeTeam = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvHomeTeam);
                holder.tvDate = (KnockoutHTF30JuniorWelterwtTextView) view.findViewById(R.id.tvDate);

                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            // Team images follow the same rule as the custom picture. Both teams are read
            // directly, so a game row needs a home and an away team.
            String homeTeamPic = game.getHomeTeam().getImage();

            if (homeTeamPic != null && homeTeamPic.length() > 1 ) {
                Picasso.with(context).load(homeTeamPic).into(holder.ivHomeTeam);
            } else {
                holder.ivHomeTeam.setImageDrawable(null);
            }

            String awayTeamPic = game.getAwayTeam().getImage();

            if (awayTeamPic != null && awayTeamPic.length() > 1 ) {
                Picasso.with(context).load(awayTeamPic).into(holder.ivAwayTeam);
            } else {
                holder.ivAwayTeam.setImageDrawable(null);
            }

            SpannableString teamsLabel = Utility.gameSpannableStringWithHomeTeamAndAwayTeam(context, game.getHomeTeam(), game.getAwayTeam());
            holder.tvTeams.setText(teamsLabel);

            // The stored team colour gets a leading "#" here. Color.parseColor throws
            // IllegalArgumentException if the result is not a colour string it accepts.
            holder.ivHomeTeam.setBackgroundColor(Color.parseColor("#"+game.getHomeTeam().getColor()));
            holder.ivAwayTeam.setBackgroundColor(Color.parseColor("#"+game.getAwayTeam().getColor()));

            // The date string is built for every game but shown only for games neither in progress
            // nor finished.
            Date date = Utility.dateFromZalvadexDateString(game.getStartTime());
            String dateString = Utility.stringFromDate(date);

            // "progress" is tested before "finished", so a status containing both is shown as in
            // progress.
            if (game.getStatus().contains("progress")) {
                holder.tvAwayTeam.setText(""+game.getAwayScore());
                holder.tvHomeTeam.setText(""+game.getHomeScore());
                holder.tvAwayTeam.setVisibility(View.VISIBLE);
                holder.tvHomeTeam.setVisibility(View.VISIBLE);

                // The neutral colour also resets a recycled row's red or green result colour.
                holder.tvDate.setTextColor(Color.rgb(126,120,105));
                holder.tvDate.setText(game.getProgress().toUpperCase());

            } else if (game.getStatus().contains("finished")) {
                holder.tvAwayTeam.setText(""+game.getAwayScore());
                holder.tvHomeTeam.setText(""+game.getHomeScore());
                holder.tvAwayTeam.setVisibility(View.VISIBLE);
                holder.tvHomeTeam.setVisibility(View.VISIBLE);

                int points = 0;

                // Unlike custom events, these wagers are matched by their event's id whatever
                // their type. Wagers with no event are skipped.
                for(Wager wager : wagers) {
                    if (wager.getEvent() != null) {
                        Event wagerEvent = wager.getEvent();
                        if (wagerEvent.getId() == game.getId()) {
                            points += wager.getPoints();
                        }
                    }
                }

                if (points < 0) {
                    holder.tvDate.setTextColor(Color.rgb(230,66,40));
                    holder.tvDate.setText("YOU LOST " + Math.abs(points) + "PTS");
                } else {
                    holder.tvDate.setTextColor(Color.rgb(86,185,27));
                    holder.tvDate.setText("YOU WON " + Math.abs(points) + "PTS");
                }

            } else {
                // Before the game starts, the scores are hidden and the line reads the formatted
                // start date, " @ " and the home team's display name.
                holder.tvAwayTeam.setVisibility(View.GONE);
                holder.tvHomeTeam.setVisibility(View.GONE);

                holder.tvDate.setTextColor(Color.rgb(126,120,105));
                holder.tvDate.setText(dateString+" @ "+game.getHomeTeam().getDisplayName());
            }

        }
        return view;
    }

    /**
     * Holds fields for both layouts. Each row fills only the fields of its own layout, and the
     * rest stay null.
     */
    public class ViewHolder
    {
        public GothamHTFCondensedBoldTextView tvTeams, tvAwayTeam, tvHomeTeam, tvEventTitle;
        public KnockoutHTF30JuniorWelterwtTextView tvDate, tvEventSubTitle;
        public ImageView ivHomeTeam, ivAwayTeam, ivContestImage;
    }
}
