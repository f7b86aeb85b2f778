/*
 * Shows a player's in-game attribute ratings in a list, two stats per row, grouped under section
 * titles, with an optional comparison against another version of the player. setData fills keys
 * and values in the fixed sequence of order, while setVersions, setNumVersions and setVersionsData
 * prepare comparison data; setNumVersions must run before setVersionsData. getView reads the pair
 * at indexes 2*position and 2*position+1 and puts a spinner on the Pace header row. The spinner's
 * listener stores selected_version and invalidates the list, so every row redraws with deltas
 * against that version.
 */
package com.elneno.elneno.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elneno.elneno.R;

import org.json.JSONObject;

public class InGameStatsListAdapter extends BaseAdapter {
	Context context;
	Spinner compareSpinner;
	private static LayoutInflater inflater=null;
	/**
	 * Fixed display order; index 25 is an empty entry that pads the Defending group so 'Jumping'
	 * lands at even index 26, a left-hand slot where getView checks for section headers, and the
	 * cell beside 'Marking' is drawn blank.
	 */
	String keys[], order[] = { "Acceleration", "Sprint speed", "Att. Positioning", "Long Shots", "Finishing",
			"Volleys", "Shot Power", "Penalties", "Vision", "Short Pass", "Crossing", "Long Pass",
			"Free Kick Acc.", "Curve", "Agility", "Ball Control", "Balance",
			"Dribbling", "Reactions", "Composure", "Interceptions", "Standing Tackle", "Heading Acc.",
			"Slide Tackle", "Marking", "", "Jumping", "Strength", "Stamina", "Aggression" };
	String[] versions;
	/**
	 * Parallel to keys; 0 means missing or empty and is shown as "--".
	 */
	int[] values;
	String[][] version_keys;
	/**
	 * One row of compare values per version, indexed by spinner position minus one because
	 * setVersions puts 'None' at spinner index 0.
	 */
	int[][] version_values;
	boolean select_compare;
	
	/**
	 * Spinner index of the version being compared; 0 ('None') turns the delta text off.
	 */
	int selected_version = 0;

	public InGameStatsListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Sizes both arrays at data.length()+1, so a 29-field object gives 30 slots matching order
	 * including the empty pad. keys[i] is set before the lookup, so a name absent from data or
	 * holding a non-number throws, is logged, and keeps its key with the default value 0; an index
	 * past order's 30 names throws before the key is set and stays null.
	 */
	public void setData( JSONObject data ) {

		keys = new String[data.length()+1];
		values = new int[data.length()+1];

		for ( int i=0; i<data.length()+1; i++ ) {
			try {
				keys[i] = order[i];
				// Empty strings are stored as 0 without calling getInt, which would throw on them.
				if ( data.getString( order[i] ).length() > 0 ) {
					values[i] = data.getInt( order[i] );
				} else {
					values[i] = 0;
				}
			} catch (Exception e) {
				Log.e( "Error parsing ig stats", e.toString() );
			}
		}
	}

	/**
	 * Prepends 'None' so spinner index k maps to version_values[k-1]; select_compare makes the
	 * spinner start on the first real version instead of 'None'.
	 */
	public void setVersions( String[] versions, boolean select_compare ) {
		
		String[] new_versions = new String[versions.length + 1];
		new_versions[0] = "None";
		for ( int i=0; i<versions.length; i++ ) {
			new_versions[i+1] = versions[i];
		}
		
		this.versions = new_versions;
		this.select_compare = select_compare;
	}

	/**
	 * Must be called before setVersionsData, which writes into these arrays by index; calling it
	 * again drops all loaded version data.
	 */
	public void setNumVersions( int n ) {
		version_keys = new String[n][];
		version_values = new int[n][];
	}
	
	/**
	 * Parses exactly as setData does, into slot num, so compare values line up index for index
	 * with values.
	 */
	public void setVersionsData( int num, JSONObject data ) {

		version_keys[num] = new String[data.length()+1];
		version_values[num] = new int[data.length()+1];

		for ( int i=0; i<data.length()+1; i++ ) {
			try {
				version_keys[num][i] = order[i];
				if ( data.getString( order[i] ).length() > 0 ) {
					version_values[num][i] = data.getInt( order[i] );
				} else {
					version_values[num][i] = 0;
				}
			} catch (Exception e) {
				Log.e( "Error parsing ig stats", e.toString() );
			}
		}
	}

	/**
	 * Two stats per row, rounded up: 30 keys give 15 rows, and 29 would also give 15, with an
	 * empty right-hand cell.
	 */
	@Override
	public int getCount() {
		if ( keys != null ) {
			return (keys.length + 1) / 2;
		} else {
			return 0;
		}
	}

	/**
	 * Indexes values by position directly, without the doubling that getView applies.
	 */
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
		// Row n shows the stats at indexes 2n and 2n+1.
		int pos = position * 2;
		if(convertView==null)
			vi = inflater.inflate(R.layout.in_game_stats_row, parent, false);

		LinearLayout wrapper = (LinearLayout) vi.findViewById(R.id.wrapper);
		TextView key1 = (TextView) vi.findViewById(R.id.key1);
		TextView value1 = (TextView) vi.findViewById(R.id.value1);
		TextView key2 = (TextView) vi.findViewById(R.id.key2);
		TextView value2 = (TextView) vi.findViewById(R.id.value2);
		TextView label1 = (TextView) vi.findViewById(R.id.label1);
		TextView label2 = (TextView) vi.findViewById(R.id.label2);

		// Set on every bind because recycled views keep the previous row's color.
		if ( position % 2 == 0 ) {
			wrapper.setBackgroundColor( Color.parseColor( "#F9F9F9" ) );
		} else {
			wrapper.setBackgroundColor( 0 );
		}

		if ( keys[pos] != null ) {
			String key = keys[pos];
			// 'Marking' is shown under a different label; the same rename is repeated for the
			// delta text and for the right-hand cell.
			if ( key.equals("Marking") ) { key = "Def. Awareness"; }
			key1.setText( key );

			if ( values[pos] > 0 ) {
				value1.setText( values[pos] + "" );
			} else {
				value1.setText( "--" );
			}

			label1.setBackgroundColor( getLabelColor(values[pos]) );
			
			RelativeLayout title_wrapper = (RelativeLayout) vi.findViewById(R.id.title_wrapper);
			TextView tv_title = (TextView) vi.findViewById(R.id.title);
			LinearLayout version_wrapper = (LinearLayout) vi.findViewById(R.id.version_wrapper);
			
			// Only the first stat of each group, always at an even index, opens a titled section;
			// the Pace header also carries the compare spinner.
			if ( keys[pos].equals( "Acceleration" ) ) {
				tv_title.setText( "Pace" );
				title_wrapper.setVisibility(View.VISIBLE);

				if ( versions != null ) {
					
					// Start index is 'None', or 1 when select_compare is set; once a spinner
					// exists its current selection wins, so rebinding the header after an
					// invalidate keeps the user's choice.
					int position_to_set = 0;
					if ( select_compare ) {
						position_to_set = 1;
					}
					if ( compareSpinner != null ) {
						position_to_set = compareSpinner.getSelectedItemPosition();
					}
					
					version_wrapper.setVisibility(View.VISIBLE);
					// compareSpinner is replaced by this view's spinner each time the header row
					// is bound.
					compareSpinner = (Spinner) vi.findViewById( R.id.compare_spinner );
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context, R.layout.compare_spinner_row, versions);
					compareSpinner.setAdapter(adapter); 
					compareSpinner.setSelection(position_to_set);
					// Only a change of index is stored and invalidates the list, so a rebind that
					// reselects the same index does not trigger another redraw.
					compareSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
							if ( pos != selected_version ) {
								selected_version = pos;
								InGameStatsListAdapter.this.notifyDataSetInvalidated();
							}
						}
						public void onNothingSelected(AdapterView<?> parent) {}
					});
				}
				
				// Zeroes the margins of the top header only; the other headers do not reset them
				// here.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title_wrapper.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				title_wrapper.setLayoutParams(params);

			} else if ( keys[pos].equals( "Att. Positioning" ) ) {
				tv_title.setText( "Shooting" );
				title_wrapper.setVisibility(View.VISIBLE);
				version_wrapper.setVisibility(View.GONE);
			} else if ( keys[pos].equals( "Vision" ) ) {
				tv_title.setText( "Passing" );
				title_wrapper.setVisibility(View.VISIBLE);
				version_wrapper.setVisibility(View.GONE);
			} else if ( keys[pos].equals( "Agility" ) ) {
				tv_title.setText( "Dribbling" );
				title_wrapper.setVisibility(View.VISIBLE);
				version_wrapper.setVisibility(View.GONE);
			} else if ( keys[pos].equals( "Interceptions" ) ) {
				tv_title.setText( "Defending" );
				title_wrapper.setVisibility(View.VISIBLE);
				version_wrapper.setVisibility(View.GONE);
			} else if ( keys[pos].equals( "Jumping" ) ) {
				tv_title.setText( "Physicality" );
				title_wrapper.setVisibility(View.VISIBLE);
				version_wrapper.setVisibility(View.GONE);
			} else {
				title_wrapper.setVisibility(View.GONE);
				version_wrapper.setVisibility(View.GONE);
			}
		}
		
		// Delta text replaces the plain label only when a version is chosen and both values are
		// non-zero: 85 against 80 gives 'Acceleration +5', 78 against 80 gives 'Acceleration -2'
		// because the minus comes from the number, and equal values leave the label as set above.
		if ( selected_version > 0 && values[pos] != 0 && version_values[selected_version-1][pos] != 0 ) {
			int delta = values[pos] - version_values[selected_version-1][pos];
			String key = keys[pos];
			if ( key.equals("Marking") ) { key = "Def. Awareness"; }
			if ( delta > 0 ) {
				key1.setText(key + " +" + delta);
			} else if ( delta < 0 ) {
				key1.setText(key + " " + delta);
			}
		}

		// The length check covers an odd key count, where the last row has no right-hand stat.
		if ( keys.length > pos + 1 && keys[pos + 1] != null ) {
			String key = keys[pos + 1];
			if ( key.equals("Marking") ) { key = "Def. Awareness"; }
			key2.setText( key );

			// The empty padding entry hides the value and badge, leaving a blank cell.
			if ( keys[pos + 1].equals("") ) {
				value2.setVisibility(View.INVISIBLE);
				label2.setVisibility(View.INVISIBLE);
			} else {
				value2.setVisibility(View.VISIBLE);
				label2.setVisibility(View.VISIBLE);

				if ( values[pos + 1] > 0 ) {
					value2.setText( values[pos + 1] + "" );
				} else {
					value2.setText( "--" );
				}

				label2.setBackgroundColor( getLabelColor(values[pos + 1]) );
			}
			
			// Same delta rule as the left cell, applied to the renamed key.
			if ( selected_version > 0 && values[pos + 1] != 0 && version_values[selected_version-1][pos + 1] != 0 ) {
				int delta = values[pos + 1] - version_values[selected_version-1][pos + 1];
				if ( delta > 0 ) {
					key2.setText(key + " +" + delta);
				} else if ( delta < 0 ) {
					key2.setText(key + " " + delta);
				}
			}
		}

		return vi;
	}

	/**
	 * Maps a rating to a badge color in bands: 90 and up, 80-89, 65-79, 50-64, exactly 0 for
	 * missing, and anything else (1-49 or negative) in the last band; for example, 72 falls in the
	 * third band.
	 */
	private int getLabelColor( int value ) {
		if ( value > 89 ) {
			return Color.parseColor( "#007400" );
		}
		if ( value > 79 ) {
			return Color.parseColor( "#43ca00" );
		}
		if ( value > 64 ) {
			return Color.parseColor( "#f5c400" );
		}
		if ( value > 49 ) {
			return Color.parseColor( "#ff9500" );
		}
		if ( value == 0 ) {
			return Color.parseColor( "#999999" );
		}
		return Color.parseColor( "#e02424" );
	}
}
