/*
 * Binds pool types to rows that show a banner, a title and a subtitle. getView inflates a row only
 * when no recycled one is offered and stores a ViewHolder in its tag. Every call then rebinds
 * through the holder read back from that tag.
 */
package com.zalvadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvadex.activity.R;
import com.zalvadex.database.entity.PoolType;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.ui.KnockoutHTF30JuniorWelterwtTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SelectPoolTypeAdapter extends BaseAdapter {

	/**
	 * The caller's list is held, not copied.
	 */
	private ArrayList<PoolType> poolTypes;
	private Context context;
	
	public SelectPoolTypeAdapter(Context ctx, ArrayList<PoolType> types) {
		super();
		context = ctx;
		poolTypes = types;
	}

	@Override
	public int getCount() {
		return poolTypes.size();
	}

	@Override
	public PoolType getItem(int position) {
		return poolTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// This holder is only filled and stored when a new row is inflated; a recycled row's
		// holder is read from its tag below.
		ViewHolder viewHolder = new ViewHolder();
		PoolType pt = poolTypes.get(position);
		
		if (convertView == null) {
			
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.list_item_select_pool_type, parent, false);
	
			viewHolder.ivPoolTypeBanner = (ImageView)convertView.findViewById(R.id.ivPoolTypeBanner);
			viewHolder.gtvPoolTypeTitle = (GothamHTFCondensedBoldTextView)convertView.findViewById(R.id.gtvPoolTypeTitle);
			viewHolder.ktvPoolTypeSubTitle = (KnockoutHTF30JuniorWelterwtTextView)convertView.findViewById(R.id.ktvPoolTypeSubTitle);
			
			convertView.setTag(viewHolder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		String poolTypeBanner = pt.getPictureUrl();
		// A URL of one character or fewer counts as absent. The banner's pending load is then
		// dropped and the banner cleared, so a recycled row does not keep another pool type's image.
		if (poolTypeBanner != null && poolTypeBanner.length() > 1) {
			// fit() waits for the banner's laid-out size and scales the image to it, and
			// centerCrop() fills that size and crops the excess.
			Picasso.with(context).load(poolTypeBanner).fit().centerCrop().into(holder.ivPoolTypeBanner);
		} else {
			Picasso.with(context).cancelRequest(holder.ivPoolTypeBanner);
			holder.ivPoolTypeBanner.setImageDrawable(null);
		}
		// Concatenating with "" turns a null title or subtitle into the text "null".
		holder.gtvPoolTypeTitle.setText("" + pt.getTitle());
		holder.ktvPoolTypeSubTitle.setText("" + pt.getSubtitle());

		return convertView;
	}

    /**
     * Caches the row's three views so that rebinding skips findViewById.
     */
    class ViewHolder {
    	private ImageView ivPoolTypeBanner;
    	private GothamHTFCondensedBoldTextView gtvPoolTypeTitle;
    	private KnockoutHTF30JuniorWelterwtTextView ktvPoolTypeSubTitle;
    }

}
