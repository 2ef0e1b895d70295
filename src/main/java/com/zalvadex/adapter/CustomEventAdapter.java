/*
 * Binds each Answer of the held list to a row inflated from list_item_answer, and reuses rows
 * through a ViewHolder stored as the row's tag. The title is shown as it is, the value goes
 * through Utility.getFormattedDigit, and the picture is loaded by Picasso and scaled to fit. The
 * list is held by reference, so later changes to it show once the adapter is notified.
 */
package com.zalvadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zalvadex.activity.R;
import com.zalvadex.database.entity.Answer;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Utility;

import java.util.ArrayList;

/**
 * Lists the answers of a custom event with their picture, title and odds.
 */
public class CustomEventAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Answer> answers;

    public CustomEventAdapter(Context c, ArrayList<Answer> answerList) {
        context = c;
        answers = answerList;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Answer getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in; the holder spares the three
        // findViewById lookups on reuse.
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row layout params from the parent
            // without adding the row to it.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_answer, parent, false);
            holder = new ViewHolder();
            holder.ivAnswerPicture = (ImageView) convertView.findViewById(R.id.ivAnswerPicture);
            holder.tvAnswerTitle = (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvAnswerTitle);
            holder.tvAnswerValue = (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvAnswerValue);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Answer answer = answers.get(position);
        holder.tvAnswerTitle.setText(answer.getTitle());
        holder.tvAnswerValue.setText(Utility.getFormattedDigit(answer.getValue()));
        String picture = answer.getPicture();
        if (picture != null && picture.length() > 0) {
            // fit() waits until the image view has a size and scales to it; centerInside keeps the
            // whole picture visible.
            Picasso.with(context).load(picture).fit().centerInside().into(holder.ivAnswerPicture);
        } else {
            // Cleared so a recycled row doesn't keep the previous answer's picture.
            holder.ivAnswerPicture.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Built once per inflated row and stored as its tag; later getView calls read it back instead
     * of looking the views up again.
     */
    class ViewHolder {
        private ImageView ivAnswerPicture;
        private GothamHTFCondensedBoldTextView tvAnswerTitle;
        private GothamHTFCondensedBoldTextView tvAnswerValue;
    }
}
