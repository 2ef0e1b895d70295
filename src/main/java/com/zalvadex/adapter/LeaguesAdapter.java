/*
 * Fills rows from list_item_league with each league's nickname and reuses a recycled row when one
 * is passed in. getItem returns the League at a position, so a click handler can read the chosen
 * league.
 */
package com.zalvadex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvadex.activity.R;
import com.zalvadex.database.entity.League;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;

import java.util.ArrayList;

/**
 * Lists leagues by nickname.
 */
public class LeaguesAdapter extends BaseAdapter {
    private ArrayList<League> leagues;

    public LeaguesAdapter(ArrayList<League> leagueList) {
        leagues = leagueList;
    }

    @Override
    public int getCount() {
        return leagues.size();
    }

    @Override
    public League getItem(int position) {
        return leagues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to reuse. With no holder, the text view is
        // looked up on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_league, parent, false);
        }
        GothamHTFCondensedBoldTextView tvLeagueName = (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvLeagueName);
        // Overwrites whatever text a recycled row showed before.
        tvLeagueName.setText(leagues.get(position).getNickname());
        return convertView;
    }
}
