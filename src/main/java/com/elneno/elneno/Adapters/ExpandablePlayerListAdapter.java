/*
 * Backs an expandable list with one group per player JSON object added through addItem, and each
 * group has exactly one child. getGroupView shows the rating in the card's colours, plus the name,
 * positions, club badge and flag. getChildView shows six stat totals and the club, league and
 * nation names. Both views shade even group positions, so a child matches its group. Taps on the
 * expand indicator go to OnIndicatorClick, which does nothing here, so expanding and collapsing is
 * left to an override.
 */
package com.elneno.elneno.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elneno.elneno.GlobalFunctions;
import com.elneno.elneno.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandablePlayerListAdapter extends BaseExpandableListAdapter {
	
	float textSizeBase;
	
	LayoutInflater inflater;
	
	List<JSONObject> data;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	Context context;
	
	public ExpandablePlayerListAdapter(Context context, float textSizeBase) {
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = new ArrayList<JSONObject>();
		this.textSizeBase = textSizeBase;	
		
		imageLoader = ImageLoader.getInstance();
		// Initialises the shared ImageLoader singleton with a default configuration for this
		// context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		
		displayOptions = GlobalFunctions.getDisplayImageOptions();
	}
	
	public void addItem(JSONObject item) {
		data.add(item);
	}
	
	public void clear() {
		data.clear();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.player_row_expanded, null);
        }
        
        LinearLayout wrapper = (LinearLayout)convertView.findViewById(R.id.wrapper);
        
        TextView pace = (TextView)convertView.findViewById(R.id.pace);
        TextView shooting = (TextView)convertView.findViewById(R.id.shooting);
        TextView passing = (TextView)convertView.findViewById(R.id.passing);
        TextView dribbling = (TextView)convertView.findViewById(R.id.dribbling);
        TextView defending = (TextView)convertView.findViewById(R.id.defending);
        TextView physical = (TextView)convertView.findViewById(R.id.physical);
        
        TextView clubName = (TextView)convertView.findViewById(R.id.club_name);
        TextView leagueName = (TextView)convertView.findViewById(R.id.league_name);
        TextView nationName = (TextView)convertView.findViewById(R.id.nation_name);
        
        // A missing key throws inside this block and skips the remaining setText calls. That can
        // leave text from the row this recycled view showed before.
        try {
        	String paceLabel = "PAC";
    		String shootingLabel = "SHO";
    		String passingLabel = "PAS";
    		String dribblingLabel = "DRI";
    		String defendingLabel = "DEF";
    		String physicalLabel = "PHY";
    		
    		// Goalkeepers get goalkeeper labels, but the values still come from the same *_tot
    		// keys. For outfield players, only version 14 relabels the sixth stat, which always
    		// reads heading_tot.
    		if (data.get(groupPosition).getString("position").equals("GK")) {
    			paceLabel = "DIV";
        		shootingLabel = "HAN";
        		passingLabel = "KIC";
        		dribblingLabel = "REF";
        		defendingLabel = "SPE";
        		physicalLabel = "POS";
    		} else {
    			if (GlobalFunctions.getFifaVersion(context) == 14) {
    				physicalLabel = "HEA";
    			}
    		}
        	
			pace.setText(paceLabel + ": " + data.get(groupPosition).getString("pace_tot"));
			shooting.setText(shootingLabel + ": " + data.get(groupPosition).getString("shooting_tot"));
			passing.setText(passingLabel + ": " + data.get(groupPosition).getString("passing_tot"));
			dribbling.setText(dribblingLabel + ": " + data.get(groupPosition).getString("dribbling_tot"));
			defending.setText(defendingLabel + ": " + data.get(groupPosition).getString("defending_tot"));
			physical.setText(physicalLabel + ": " + data.get(groupPosition).getString("heading_tot"));
			
	        clubName.setText(data.get(groupPosition).getString("club_name"));
	        leagueName.setText(data.get(groupPosition).getString("league_name"));
	        nationName.setText(data.get(groupPosition).getString("nation_name"));
        } catch (Exception e) {
			Log.e("Error parsing cardstats", e.toString());
		}
        
        if (groupPosition % 2 == 0) {
        	wrapper.setBackgroundColor(Color.parseColor("#F9F9F9"));
        } else {
        	wrapper.setBackgroundColor(Color.TRANSPARENT);
        }
        
        return convertView;
	}

	/**
	 * The child view reads its data from the group's JSON object, so no child object is exposed.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child: the stats panel.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.player_row, null);
        }
        
		TextView rating = (TextView)convertView.findViewById(R.id.rating);
		TextView ratingBorder = (TextView)convertView.findViewById(R.id.rating_border);
		TextView playerName = (TextView)convertView.findViewById(R.id.player_name);
		TextView position = (TextView)convertView.findViewById(R.id.position);
		
		ImageView clubLogo = (ImageView)convertView.findViewById(R.id.club_logo);
		ImageView nationIcon = (ImageView)convertView.findViewById(R.id.nation_icon);
		
		ImageView expandIcon = (ImageView)convertView.findViewById(R.id.expand_icon);
		
		LinearLayout wrapper = (LinearLayout)convertView.findViewById(R.id.wrapper);
		LinearLayout indicatorWrapper = (LinearLayout)convertView.findViewById(R.id.indicator_wrapper);
        
        // The selected state and the icon mirror the group's expansion.
        indicatorWrapper.setSelected(isExpanded);
        
        // The group position is stored as a tag, and the click handler reads it back when tapped.
        // isExpanded is captured at bind time; each bind replaces the listener, so both values
        // come from the latest bind.
        indicatorWrapper.setTag(groupPosition);
        
        if (isExpanded) {
        	expandIcon.setImageResource(R.drawable.ic_action_collapse);
        } else {
        	expandIcon.setImageResource(R.drawable.ic_action_expand);
        }
        
        indicatorWrapper.setOnClickListener(new View.OnClickListener() { 
        	public void onClick(View v) {
        		int position = (Integer)v.getTag();
        		OnIndicatorClick(isExpanded, position);
        	}
    	});
        
        if (groupPosition % 2 == 0) {
        	wrapper.setBackgroundColor(Color.parseColor("#F9F9F9"));
        } else {
        	wrapper.setBackgroundColor(Color.TRANSPARENT);
        }
        
        try {
			rating.setText(data.get(groupPosition).getString("rating"));
	        // Colours are parsed from JSON strings. A malformed one throws
	        // IllegalArgumentException, which the outer catch logs, leaving the later fields
	        // unset.
	        rating.setBackgroundColor(Color.parseColor(data.get(groupPosition).getString("background")));
	        rating.setTextColor(Color.parseColor(data.get(groupPosition).getString("text_color_label")));
	        ratingBorder.setBackgroundColor(Color.parseColor(data.get(groupPosition).getString("border_color")));
	        
	        playerName.setText(data.get(groupPosition).getString("player_name"));
	        
	        try {
	        	// Positions are joined with commas, for example "ST, CF". If the array is missing,
	        	// getJSONArray throws and the single position is shown instead.
	        	JSONArray possiblePositions = data.get(groupPosition).getJSONArray("possible_positions");
	        	StringBuilder builder = new StringBuilder();
	        	for (int p = 0; p < possiblePositions.length(); p++) {
	        		if (p > 0) {
	        			builder.append(", ");
	        		}
	        		builder.append(possiblePositions.getString(p));
	        	}
	        	position.setText(builder.toString());
	        } catch (JSONException e) {
	        	position.setText(data.get(groupPosition).getString("position"));
	        }
	        
	        // Rare cards get a shadow in their border colour; others have it cleared, as a
	        // recycled view can carry one.
	        if (data.get(groupPosition).getInt("rare") > 0) {
	        	// setShadowLayer(radius, dx, dy, colour); a radius of 0 removes the shadow.
	        	rating.setShadowLayer(1.0f, 1.0f, 1.0f, Color.parseColor(data.get(groupPosition).getString("border_color")));
	        } else {
	        	rating.setShadowLayer(0, 0, 0, 0);
	        }
        
	        // The ids select the asset file names for the badge and flag.
	        int clubId = data.get(groupPosition).getInt("club_id");
	        int nationId = data.get(groupPosition).getInt("nation_id");
	        
	        imageLoader.displayImage("assets://clubbadges/" + clubId + ".png", clubLogo, displayOptions);
	        
	    	imageLoader.displayImage("assets://flags/" + nationId + ".jpg", nationIcon, displayOptions);
        } catch (Exception e) {
			Log.e("Error setting playerrow", e.toString());
		}
        
        return convertView;
        
	}

	@Override
	public boolean hasStableIds() {
		// Group ids are their positions, as returned by getGroupId.
		return true;
	}

	// Hook for subclasses to react to taps on the expand indicator
	public void OnIndicatorClick(boolean isExpanded, int groupPosition){
		
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
