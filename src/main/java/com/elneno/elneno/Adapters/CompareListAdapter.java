/*
 * Shows a side-by-side comparison of up to three players' stats, with one row per name in order.
 * setInGameStats fills one player's column from a JSON object keyed by those names. getView writes
 * each column's value into its cell and hides columns that have no data. Ranked rows are coloured
 * green for the row maximum, red for the minimum and grey otherwise. Section titles appear above
 * the first detailed stat of each group, and clear empties all three columns.
 */
package com.elneno.elneno.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneno.elneno.R;
import com.elneno.elneno.Views.SquareTextView;

import org.json.JSONObject;

public class CompareListAdapter  extends BaseAdapter {
	
	/**
	 * A name's position here is its row index and also the JSON key read for that row. getView
	 * tests fixed indices: 6 (Height, suffixed cm), 8 and 9 (suffixed with a star), and 7, 10 and
	 * 11 (not ranked). Reordering entries therefore shifts those rules. "Dribbling" appears at
	 * both 3 and 29, so both rows read the same key.
	 */
	String[] order = new String[] { "Pace", "Shooting", "Passing", "Dribbling", "Defending", "Physical", "Height", "Preferred foot", "Weak foot", "Skillmoves", "Att. workrate", "Def. workrate", "Acceleration", "Sprint speed", "Att. Positioning", "Long Shots", "Finishing", "Volleys", "Shot Power", "Penalties", "Vision", "Short Pass", "Crossing", "Long Pass", "Free Kick Acc.", "Curve", "Agility", "Ball Control", "Balance", "Dribbling", "Reactions", "Composure", "Interceptions", "Standing Tackle", "Heading Acc.", "Slide Tackle", "Marking", "Jumping", "Strength", "Stamina", "Aggression" };
	/**
	 * One array per column, each sized to order.length once allocated. A null entry means that
	 * column is empty and hidden.
	 */
	String[][] values;
	Context context;
	private static LayoutInflater inflater;

	public CompareListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		values = new String[3][];
	}
	
	public void clear() {
		values = new String[3][];
	}
	
	/**
	 * mode is an offset into order: the loop fills slots mode to mode + n - 1, where n is the
	 * number of keys in inGameStats. Mode 0 allocates a fresh array for the player, so it must
	 * come first for that player. Example: mode 12 with five keys fills slots 12 to 16,
	 * Acceleration through Finishing. A missing key, a slot past the end or an unallocated column
	 * throws, is logged, and leaves that slot unset.
	 */
	public void setInGameStats(JSONObject inGameStats, int player, int mode) {
		if (mode == 0) {
			values[player] = new String[order.length];
		}
			
		for (int index = 0; index < inGameStats.length(); index++) {
			try {
				// Empty strings are stored as "0" so that Integer.parseInt in getView gets a
				// number.
				if (inGameStats.getString(order[index + mode]).length() > 0) {
					values[player][index + mode] = inGameStats.getString(order[index + mode]);
				} else {
					values[player][index + mode] = "0";
				}
			} catch (Exception e) {
				Log.e("Error parsing in game stats", e.toString());
			}
		}
	}
	
	@Override
	public int getCount() {
		// One row per stat name, however many columns are loaded.
		return order.length;
	}

	@Override
	public Object getItem(int index) {
		return order[index];
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.compare_row, parent, false);
		}
		
		TextView key = (TextView)convertView.findViewById(R.id.key);
		
		SquareTextView value1 = (SquareTextView)convertView.findViewById(R.id.value1);
		SquareTextView value2 = (SquareTextView)convertView.findViewById(R.id.value2);
		SquareTextView value3 = (SquareTextView)convertView.findViewById(R.id.value3);
		
		SquareTextView label1 = (SquareTextView)convertView.findViewById(R.id.label1);
		SquareTextView label2 = (SquareTextView)convertView.findViewById(R.id.label2);
		SquareTextView label3 = (SquareTextView)convertView.findViewById(R.id.label3);
		
		FrameLayout wrapper1 = (FrameLayout)convertView.findViewById(R.id.wrapper1);
		FrameLayout wrapper2 = (FrameLayout)convertView.findViewById(R.id.wrapper2);
		FrameLayout wrapper3 = (FrameLayout)convertView.findViewById(R.id.wrapper3);
		
		RelativeLayout titleWrapper = (RelativeLayout)convertView.findViewById(R.id.title_wrapper);
		TextView title = (TextView)convertView.findViewById(R.id.title);

		// Only the displayed text changes here; the JSON key stays "Marking".
		if (order[index].equals("Marking")) {
			key.setText("Def. Awareness");
		} else {
			key.setText(order[index]);
		}
		
		// The suffix is appended to every column's text for this row.
		String ending = "";
		if (index == 6) {
			ending = "cm";
		} else if (index == 8 || index == 9) {
			ending = "\u2605";
		}
		
		// Titles head the first sub-stat of each group. The Acceleration header also gets zero
		// margins because it opens the list. Every other row sets its title to GONE, since
		// recycled rows may still show one.
		if (order[index].equals("Acceleration")) {
			title.setText("Pace");
			titleWrapper.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)titleWrapper.getLayoutParams();  
			params.setMargins(0, 0, 0, 0);
			titleWrapper.setLayoutParams(params); 
		} else if (order[index].equals("Att. Positioning")) {
			title.setText("Shooting");
			titleWrapper.setVisibility(View.VISIBLE);
		} else if (order[index].equals("Vision")) {
			title.setText("Passing");
			titleWrapper.setVisibility(View.VISIBLE);
		} else if (order[index].equals("Agility")) {
			title.setText("Dribbling");
			titleWrapper.setVisibility(View.VISIBLE);
		} else if (order[index].equals("Interceptions")) {
			title.setText("Defending");
			titleWrapper.setVisibility(View.VISIBLE);
		} else if (order[index].equals("Jumping")) {
			title.setText("Physicality");
			titleWrapper.setVisibility(View.VISIBLE);
		} else {
			titleWrapper.setVisibility(View.GONE);
		}		
		
		// Because maximum starts at 0 and minimum at MAX_VALUE, a single loaded column gets both
		// values and is coloured green. Example: 80, 75 and 90 give 90 green, 75 red and 80 grey.
		// Ties at the maximum are all green.
		int minimum = Integer.MAX_VALUE;
		int maximum = 0;
		
		// Preferred foot and workrates are not numeric, so they are not ranked
		if (index != 7 && index != 10 && index != 11) {
			for (int p = 0; p < values.length; p++) {
				String[] inGameStats = values[p];
				if (inGameStats != null) {
					// Every loaded column must hold an integer string at this index.
					int value = Integer.parseInt(inGameStats[index]);
					
					if (value > maximum) {
						maximum = value;
					}
					
					if (value < minimum) {
						minimum = value;
					}
				}
					
			}
		}
		
		// Empty columns are set INVISIBLE rather than GONE, so the remaining columns keep their
		// positions.
		if (values[0] != null) {
			value1.setText(values[0][index] + ending);
			wrapper1.setVisibility(View.VISIBLE);
		
			// Unranked rows show black text on a transparent label, and ranked rows show white
			// text on the rank colour.
			if (index == 7 || index == 10 || index == 11) {
				label1.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				value1.setTextColor(android.graphics.Color.BLACK);
			} else {
				value1.setTextColor(android.graphics.Color.WHITE);
				
				int value = Integer.parseInt(values[0][index]);
				if (value == maximum) {
					label1.setBackgroundColor(android.graphics.Color.parseColor("#007400"));
				} else if (value == minimum) {
					label1.setBackgroundColor(android.graphics.Color.parseColor("#e02424"));
				} else {
					label1.setBackgroundColor(android.graphics.Color.parseColor("#999999"));
				}
			}
		} else {
			wrapper1.setVisibility(View.INVISIBLE);
		}
			
		// Same rules as the first column, applied to values[1].
		if (values[1] != null) {
			value2.setText(values[1][index] + ending);
			wrapper2.setVisibility(View.VISIBLE);
		
			if (index == 7 || index == 10 || index == 11) {
				label2.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				value2.setTextColor(android.graphics.Color.BLACK);
			} else {
				value2.setTextColor(android.graphics.Color.WHITE);
				
				int value = Integer.parseInt(values[1][index]);
				if (value == maximum) {
					label2.setBackgroundColor(android.graphics.Color.parseColor("#007400"));
				} else if (value == minimum) {
					label2.setBackgroundColor(android.graphics.Color.parseColor("#e02424"));
				} else {
					label2.setBackgroundColor(android.graphics.Color.parseColor("#999999"));
				}
			}
		} else {
			wrapper2.setVisibility(View.INVISIBLE);
		}
		
		// Same rules as the first column, applied to values[2].
		if (values[2] != null) {
			value3.setText(values[2][index] + ending);
			wrapper3.setVisibility(View.VISIBLE);
			
			if (index == 7 || index == 10 || index == 11) {
				label3.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				value3.setTextColor(android.graphics.Color.BLACK);
			} else {
				value3.setTextColor(android.graphics.Color.WHITE);

				int value = Integer.parseInt(values[2][index]);
				if (value == maximum) {
					label3.setBackgroundColor(android.graphics.Color.parseColor("#007400"));
				} else if (value == minimum) {
					label3.setBackgroundColor(android.graphics.Color.parseColor("#e02424"));
				} else {
					label3.setBackgroundColor(android.graphics.Color.parseColor("#999999"));
				}
			}
		} else {
			wrapper3.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

}
