/*
 * Shows a player's personal details as a key/value list, keeping only the fields from order that
 * hold a non-empty string, in order's sequence. setData compacts them into keys and values, and
 * getView draws each one as a striped row. For the two rating fields it shows a star image instead
 * of text.
 */
package com.elneno.elneno.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneno.elneno.R;

import org.json.JSONObject;

public class PersonalDetailsListAdapter extends BaseAdapter {
	Context context;
	private static LayoutInflater inflater=null;
	/**
	 * Fixed display order; these are also the exact JSON names looked up in setData.
	 */
	String keys[], values[], order[] = { "First name", "Last name", "Known as", "Positions", 
			"Date of birth", "Height", "Weight", "Preferred foot", "Weak foot",
			"Skillmoves", "Traits", "PlayStyles+", "PlayStyles", "Role Familiarity" };

	public PersonalDetailsListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData( JSONObject data ) {
		// At most order.length fields can match, so this bounds the filled count.
		String[] temp_keys = new String[order.length];
		String[] temp_values = new String[order.length];
		
		int counter = 0;
		// Reads every name of order; a missing key throws, is logged, and that field is skipped.
		for ( int i=0; i<order.length; i++ ) {
			try {
				if ( data.getString( order[i] ).length() > 0 ) {
					temp_keys[counter] = order[i];
					temp_values[counter] = data.getString( order[i] );
					counter++;
				}
			} catch (Exception e) {
				Log.e( "Error parsing personal details", e.toString() );
			}
		}
		
		// Copies into arrays sized to the match count so that getCount returns only filled rows;
		// for example, if 'Traits' is empty and 'PlayStyles+' is absent, 12 of the 14 names
		// remain.
		keys = new String[counter];
		values = new String[counter];
		
		for ( int i=0; i<counter; i++ ) { 
			keys[i] = temp_keys[i];
			values[i] = temp_values[i];
		}
	}

	@Override
	public int getCount() {
		// Returns 0 until setData has run.
		if ( keys != null ) {
			return keys.length;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return values[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi=convertView;

		if(convertView==null)
			vi = inflater.inflate(R.layout.personal_details_row, parent, false);

		LinearLayout wrapper = (LinearLayout) vi.findViewById(R.id.wrapper);
		TextView key = (TextView) vi.findViewById(R.id.key);
		TextView value = (TextView) vi.findViewById(R.id.value);
		ImageView stars = (ImageView) vi.findViewById(R.id.stars);
		
		if ( position % 2 == 0 ) {
			wrapper.setBackgroundColor( Color.parseColor( "#F9F9F9" ) );
		} else {
			wrapper.setBackgroundColor( 0 );
		}
		
		try {
			if ( keys[position] != null ) {
				key.setText( keys[position] );
				
				// These fields hold a number used to build a drawable name: the value '4' looks up
				// 'star4' by name, and getIdentifier returns 0 when no drawable has that name.
				if ( keys[position].equals( "Skillmoves" ) || keys[position].equals( "Weak foot" ) ) {
					value.setVisibility(View.GONE);
					stars.setVisibility(View.VISIBLE);
					String drawable = "star" + values[position];
					int id = context.getResources().getIdentifier(drawable, "drawable", context.getPackageName());
					stars.setImageResource(id);
				} else {
					value.setText( values[position] );
					value.setVisibility(View.VISIBLE);
					stars.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			Log.e( "Error setting player row", e.toString() );
		}

		return vi;
	}
}
