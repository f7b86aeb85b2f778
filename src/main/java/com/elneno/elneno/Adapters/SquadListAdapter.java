/*
 * Shows a list of squads held as JSON objects, one row per object, in the order they were added.
 * Callers fill the list with addItem and empty it with clear. getCount, getItem and getView all
 * read that same list, and the adapter never calls notifyDataSetChanged itself. Each row shows an
 * image for the squad's formation or a draft image, the squad name, and a details line of user,
 * formation and date. Rows alternate between two background shades.
 */
package com.elneno.elneno.Adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SquadListAdapter extends BaseAdapter {

    Context context;
    List<JSONObject> data;
    /**
     * Static, so it is shared by every instance; each constructor replaces it with an inflater
     * from its own context.
     */
    private static LayoutInflater inflater = null;

    public SquadListAdapter(Context context) {

        // Set dependencies
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts empty, so getCount is 0 until addItem is called.
        data = new ArrayList<>();
    }

    public void addItem(JSONObject object) {
        data.add(object);
    }

    public void clear() {
        data.clear();
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * The id is just the position, so an object's id changes when items before it are cleared or
     * re-added.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = inflater.inflate(R.layout.squad_row, null); // inflate the layout

        // Get xml elements
        ImageView formationIcon = (ImageView)convertView.findViewById(R.id.formation_icon);
        TextView squadName = (TextView)convertView.findViewById(R.id.squad_name);
        TextView squadDetails = (TextView)convertView.findViewById(R.id.squad_details);
        LinearLayout wrapper = (LinearLayout)convertView.findViewById(R.id.wrapper);

        // Both branches set a colour because a recycled row keeps its old background. For example,
        // positions 0 and 2 get the light tint and position 1 stays transparent.
        if (position % 2 == 0)
            wrapper.setBackgroundColor(Color.parseColor("#F9F9F9"));
        else
            wrapper.setBackgroundColor(Color.TRANSPARENT);

        try {
            // Set formation icon
            String formation = data.get(position).getString("formation").replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
            AssetManager manager = context.getAssets();
            // A draft value of 0 picks the formation image; any other value shows draft.png
            // instead.
            InputStream image = data.get(position).getInt("draft") == 0 ? manager.open("formations/formation_" + formation + ".png") : manager.open("draft.png");
            Bitmap bitmap = BitmapFactory.decodeStream(image);
            image.close();
            formationIcon.setImageBitmap(bitmap);
            // Set text views
            squadName.setText(data.get(position).getString("name"));
            squadDetails.setText(data.get(position).getString("user") + " | " + data.get(position).getString("formation") + " | " + data.get(position).getString("date"));
        } catch (Exception ex) {
            // A missing JSON key or asset stops the row here, so the fields after the failing step
            // keep the recycled row's earlier values.
            Log.e("Error setting squad row", ex.toString());
        }

        return convertView;
    }
}
