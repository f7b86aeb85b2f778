/*
 * Backs a list of chemistry rows built from ChemistryItem values passed to addItem. For each row,
 * getView shows a plural group label when the kind differs from the previous row's kind. It then
 * draws three segments of head icons against the item's thresholds and loads the logo and
 * chemistry-points images from assets through the shared ImageLoader. Items should be added
 * grouped by kind, because unsorted input makes the same label appear more than once.
 */
package com.elneno.elneno.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elneno.elneno.GlobalFunctions;
import com.elneno.elneno.R;

import java.util.ArrayList;

public class ChemistryListAdapter extends BaseAdapter {

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	ArrayList<ChemistryItem> items = new ArrayList<ChemistryItem>();
	LayoutInflater inflater;
	Context context;
		
	public ChemistryListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		displayOptions = GlobalFunctions.getDisplayImageOptions();
	}
	
	public void addItem(ChemistryItem item) {
		items.add(item);
	}
	
	public void clearItems() {
		items.clear();
	}	
	
	/**
	 * Rebuilds parent with one head icon for each index in [min, max), active when the index is
	 * below active, then pads with invisible views up to three. Every view has weight 0.33, so
	 * three slots share the width equally. Example: min 2, max 4, active 3 gives index 2 active,
	 * index 3 inactive and one invisible placeholder. If max is not above min, the segment holds
	 * three invisible views. A range wider than three gets no padding, and all its icons share the
	 * width.
	 */
	private void addIndicators(LinearLayout parent, int min, int max, int active) {
		// Needed because segments in a recycled row still hold the previous item's icons.
		parent.removeAllViews();
		for (int index = min; index < max; index++) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.33f));
			
			if (index < active) {
				imageView.setImageResource(R.drawable.head_active);
			} else {
				imageView.setImageResource(R.drawable.head_inactive);
			}
			
			parent.addView(imageView);
		}
		
		// Pad with invisible placeholders so every segment occupies three slots
		if (max - min < 3) {
			for (int index = 0; index < 3 - (max - min); index++) {
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.33f));
				imageView.setVisibility(View.INVISIBLE);
				
				parent.addView(imageView);
			}
		}
	}
	
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every view is set on each call, because a recycled convertView carries the state of whatever
	 * row it showed before.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chemistry_overview_row, parent, false);
        }

        ChemistryItem item = items.get(position);
        
        ArrayList<Integer> thresholds = item.thresholds;
        
        LinearLayout segment1 = (LinearLayout)convertView.findViewById(R.id.segment1);
        LinearLayout segment2 = (LinearLayout)convertView.findViewById(R.id.segment2);
        LinearLayout segment3 = (LinearLayout)convertView.findViewById(R.id.segment3);

        ImageView logo = (ImageView)convertView.findViewById(R.id.logo);
        ImageView chemistryPoints = (ImageView)convertView.findViewById(R.id.chemistry_points);
        
        TextView label = (TextView)convertView.findViewById(R.id.label);
        
        // A label is shown on the first row and on each row whose kind changes from the row above.
        // Otherwise it is set to GONE so a recycled row loses its old label.
        if (position == 0 || items.get(position - 1).kind != item.kind) {
        	label.setVisibility(View.VISIBLE);
        	String kindName = item.kind.toString();
        	// Example: CLUB becomes "C" + "lub" + "s" = "Clubs", and NATION becomes "Nations".
        	kindName = kindName.substring(0, 1).toUpperCase() + kindName.substring(1).toLowerCase() + "s";
        	label.setText(kindName);
        } else {
        	label.setVisibility(View.GONE);
        }
		
		// thresholds needs at least three cumulative entries, and each segment covers the counts
		// between consecutive ones. Example: thresholds [2, 5, 8] with count 4. Segment 1 shows
		// indices 0 and 1, both active. Segment 2 shows indices 2, 3 and 4, with 2 and 3 active.
		// Segment 3 shows indices 5 to 7, all inactive.
		addIndicators(segment1, 0, thresholds.get(0), Math.min(item.count, thresholds.get(0)));
		addIndicators(segment2, thresholds.get(0), thresholds.get(1), Math.min(item.count, thresholds.get(1)));
		addIndicators(segment3, thresholds.get(1), thresholds.get(2), Math.min(item.count, thresholds.get(2)));

        // The logo path depends on the kind: nation flags are .jpg, and club and league badges are
        // .png, each named by the item id.
        if (item.kind == ChemistryItem.Kind.NATION) {
        	imageLoader.displayImage("assets://flags/" + item.id + ".jpg", logo, displayOptions);
        } else if (item.kind == ChemistryItem.Kind.CLUB) {
        	imageLoader.displayImage("assets://clubbadges/" + item.id + ".png", logo, displayOptions);
        } else if (item.kind == ChemistryItem.Kind.LEAGUE) {
        	imageLoader.displayImage("assets://leaguebadges/" + item.id + ".png", logo, displayOptions);
        }
        
    	// Example: points 2 loads chem-2.png.
    	imageLoader.displayImage("assets://chemistry/chem-" + item.points + ".png", chemistryPoints, displayOptions);
		
		return convertView;
	}

}
