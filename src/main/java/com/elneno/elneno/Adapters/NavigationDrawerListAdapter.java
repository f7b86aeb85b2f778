/*
 * Drives the navigation drawer list: position 0 is an account row, position 1 a header showing the
 * game version, and positions 2 onward are the screens named in items. items, icons and classes
 * are parallel arrays indexed by list position. The constructor turns the caller's screen index
 * into a list position so that getView can bold and shade the current screen's row.
 */
package com.elneno.elneno.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneno.elneno.DatabaseActivity;
import com.elneno.elneno.GlobalFunctions;
import com.elneno.elneno.HeadlinesActivity;
import com.elneno.elneno.LoginActivity;
import com.elneno.elneno.PackOverviewActivity;
import com.elneno.elneno.R;
import com.elneno.elneno.Server.Authentication;
import com.elneno.elneno.SquadBuilderActivity;
import com.elneno.elneno.SquadDatabaseActivity;

// this is the adapter for listdata on nav drawer layout.

public class NavigationDrawerListAdapter extends BaseAdapter {

	private static LayoutInflater inflater=null;

	/**
	 * The first two entries are blank because rows 0 and 1 draw their own titles in getView.
	 */
	public String[] items = { "", "", "Player Database", "Squad Builder", "My Squads", 
			"Pack Opener", "Draft Simulator", "Latest Additions" };
	public int[] icons = {0, R.drawable.ic_action_web_site, 
		R.drawable.ic_action_person, R.drawable.ic_action_edit, 
		R.drawable.ic_action_view_as_grid, R.drawable.ic_action_view_as_list,
		R.drawable.ic_action_edit, R.drawable.ic_view_headline_black_36dp };
	
	/**
	 * Aligned with items by position; entry 1, the version header, has no screen.
	 */
	public Class[] classes = { LoginActivity.class, null, DatabaseActivity.class, 
			SquadBuilderActivity.class, SquadDatabaseActivity.class, PackOverviewActivity.class,
			SquadBuilderActivity.class, HeadlinesActivity.class };
	
	public Context context;
	public int current;

	/**
	 * index counts screens from 0, so adding 2 skips the two header rows: index 0 highlights
	 * position 2, 'Player Database'. An index of -1 stays -1, which matches no position, so no row
	 * is highlighted.
	 */
	public NavigationDrawerListAdapter( Context context, int index ) {
		this.context = context;
		inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if ( index != -1 ) {
			current = index + 2;
		} else {
			current = index;
		}
	}

	@Override
	public int getCount() {
		if ( items != null ) {
			return items.length;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi=convertView;

		if(convertView==null)
			vi = inflater.inflate(R.layout.navigation_drawer_row, parent, false);
		
		LinearLayout row_wrapper = (LinearLayout) vi.findViewById(R.id.row_item);
		LinearLayout row_wrapper_account = (LinearLayout) vi.findViewById(R.id.row_account);
		View divider = vi.findViewById(R.id.divider);

		// One row layout holds both the account and item views; each branch sets all three
		// visibilities because recycled views keep the previous row's state.
		if ( position == 0 ) {
			row_wrapper_account.setVisibility(View.VISIBLE);
			row_wrapper.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);

			TextView tv_title = (TextView) vi.findViewById(R.id.title_account);
			TextView tv_subtitle = (TextView) vi.findViewById(R.id.subtitle_account);
			
			// A user id of 0 is treated as signed out.
			if (Authentication.getUserId(context) != 0) {
        		tv_title.setText( Authentication.getUserName(context) );
        		tv_subtitle.setText( "Tap to manage account" );
        	} else {
        		tv_title.setText( "Not signed in" );
        		tv_subtitle.setText( "Tap to sign in" );
        	}
			
		} else if ( position == 1 ) {

			row_wrapper_account.setVisibility(View.GONE);
			row_wrapper.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			
			TextView tv_title = (TextView) vi.findViewById(R.id.title);
			ImageView icon = (ImageView) vi.findViewById(R.id.icon);

			row_wrapper.setBackgroundColor(0);
			tv_title.setTypeface(null, Typeface.BOLD);

			// Versions up to 23 get the first prefix and later ones the second; for example, 24
			// shows the second prefix followed by 24.
			int fifa_version = GlobalFunctions.getFifaVersion(context);

			if(fifa_version <= 23 ) {
				tv_title.setText("FIFA " + fifa_version);
			} else{
				tv_title.setText("EA FC " + fifa_version);
			}

			icon.setImageResource(icons[position]);

		} else {
			row_wrapper_account.setVisibility(View.GONE);
			row_wrapper.setVisibility(View.VISIBLE);
			divider.setVisibility(View.GONE);
			
			TextView tv_title = (TextView) vi.findViewById(R.id.title);
			ImageView icon = (ImageView) vi.findViewById(R.id.icon);

			// Background and typeface are reset on every bind so that a recycled row does not stay
			// highlighted.
			if ( position == current ) {
				row_wrapper.setBackgroundColor( Color.parseColor( "#EEEEEE" ) );
				tv_title.setTypeface(null, Typeface.BOLD);
			} else {
				row_wrapper.setBackgroundColor( 0 );
				tv_title.setTypeface(null, Typeface.NORMAL);
			}

			tv_title.setText( items[position] );

			// An icon of -1 leaves the image view untouched.
			if ( icons[position] != -1 ) {
				icon.setImageResource(icons[position]);
			} 
		}

		return vi;
	}
}
