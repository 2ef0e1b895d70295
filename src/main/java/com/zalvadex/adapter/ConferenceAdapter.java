/*
 * Lists conferences as checkbox rows, each showing a short name and ticked only for the conference
 * the application object holds as selected. The context must be the ConferencesActivity, because
 * getView casts it to reach the application.
 */
package com.zalvadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvadex.activity.ConferencesActivity;
import com.zalvadex.activity.R;
import com.zalvadex.database.entity.Conference;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.CustomCheckBox;

import java.util.ArrayList;

public class ConferenceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Conference> conferenceList;

    public ConferenceAdapter(Context c, ArrayList<Conference> conferences) {
        context = c;
        conferenceList = conferences;
    }

    @Override
    public int getCount() {
        return conferenceList.size();
    }

    @Override
    public Conference getItem(int pos) {
        return conferenceList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Conference conferenceItem = conferenceList.get(i);

        ViewHolder holder = new ViewHolder();

        // A new holder is made on each call but kept only when a row is inflated. A recycled row
        // brings back its own holder through its tag.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_select_conference, viewGroup, false);
            holder.cbConference = (CustomCheckBox) view.findViewById(R.id.cbConference);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        holder.cbConference.setText(conferenceItem.getShortName());
        ZalvadexApp zalvadexApp = (ZalvadexApp) ((ConferencesActivity) context).getApplication();
        Conference selectedConference = zalvadexApp.getSelectedConference();

        // Both branches set the check state, so a recycled row never keeps the tick from the
        // conference it showed before. With no selection at all, no row is ticked.
        if (selectedConference != null) {
            if (selectedConference.getId() == conferenceItem.getId()) {
                holder.cbConference.setChecked(true);
            } else {
                holder.cbConference.setChecked(false);
            }
        } else {
            holder.cbConference.setChecked(false);
        }
        return view;
    }

    public class ViewHolder
    {
        private CustomCheckBox cbConference;
    }
}
