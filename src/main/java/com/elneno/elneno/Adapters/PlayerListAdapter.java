/*
 * Backs a list of players, each a JSON object added through addItem and shown as a striped row
 * with a rating badge, name, position, club badge and flag. The constructor initialises the shared
 * image loader, which getView uses to load the badge and flag from assets by numeric id. addItem
 * and clear only change the list, so the caller must notify the list view afterwards.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elneno.elneno.GlobalFunctions;
import com.elneno.elneno.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlayerListAdapter extends BaseAdapter
{
	Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private static LayoutInflater inflater=null;
    /**
     * Rows in display order; each object needs rating, background, text_color_label, border_color,
     * player_name, position, rare, club_id and nation_id.
     */
    List<JSONObject> data;
	
	public PlayerListAdapter( Context context )
    {
        this.context = context;
        inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// ImageLoader is a process-wide singleton, and every new adapter calls init on it with a
		// default configuration.
		imageLoader = ImageLoader.getInstance(); // Get singleton instance
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		displayOptions = GlobalFunctions.getDisplayImageOptions();
		data = new ArrayList<JSONObject>();
    }
	
	public void addItem( JSONObject item ) {
		data.add(item);
	}
	
	public void clear() {
		data.clear();
	}

    @Override
    public int getCount() {
        return data.size();
    }
 
    @Override
    public Object getItem(int position) {
        return data.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {    	
    	
        View vi=convertView;
 
        if(convertView==null)
            vi = inflater.inflate(R.layout.player_row, null);
        
        TextView tv_rating = (TextView) vi.findViewById(R.id.rating);
        TextView tv_rating_border = (TextView) vi.findViewById(R.id.rating_border);
        TextView tv_player_name = (TextView) vi.findViewById(R.id.player_name);
        TextView tv_position = (TextView) vi.findViewById(R.id.position);
        ImageView iv_club_logo = (ImageView) vi.findViewById(R.id.club_logo);
        ImageView iv_nation_icon = (ImageView) vi.findViewById(R.id.nation_icon);
        LinearLayout wrapper = (LinearLayout) vi.findViewById(R.id.wrapper);
        
        // Set on every bind because recycled views keep the previous row's color.
        if ( position % 2 == 0 ) {
        	wrapper.setBackgroundColor( Color.parseColor( "#F9F9F9" ) );
        } else {
        	wrapper.setBackgroundColor( 0 );
        }
        
        // Colors are parsed from strings in the object; a missing field or an unparseable color
        // throws and is logged, and the remaining fields of the row are not updated.
        try
        {
	        tv_rating.setText( data.get(position).getString("rating") );
	        tv_rating.setBackgroundColor( Color.parseColor( data.get(position).getString("background") ) );
	        tv_rating.setTextColor( Color.parseColor( data.get(position).getString("text_color_label") ) );
	        tv_rating_border.setBackgroundColor( Color.parseColor( data.get(position).getString("border_color") ) );
	        tv_player_name.setText( data.get(position).getString("player_name") );
	        tv_position.setText( data.get(position).getString("position") );
	         
	        // The shadow is cleared for non-rare players, as a recycled view can carry a previous
	        // rare row's shadow.
	        if ( data.get(position).getInt( "rare" ) > 0 ) {
	        	tv_rating.setShadowLayer(1, 1, 1, Color.parseColor( data.get(position).getString("border_color") ) );
	        } else {
	        	tv_rating.setShadowLayer(0, 0, 0, 0);
	        }
	        
	        // The ids select asset files: club 10 loads clubbadges/10.png and nation 14 loads
	        // flags/14.jpg.
	        int club_id = data.get(position).getInt("club_id");
	        int nation_id = data.get(position).getInt("nation_id");
	        
			imageLoader.displayImage( "assets://clubbadges/" + club_id + ".png", iv_club_logo, displayOptions );
			imageLoader.displayImage( "assets://flags/" + nation_id + ".jpg", iv_nation_icon, displayOptions );
        } catch (Exception e) {
        	Log.e( "Error setting playerrow", e.toString() );
        }
 
        return vi;
    }
}
