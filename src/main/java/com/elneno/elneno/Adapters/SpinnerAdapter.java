/*
 * Draws every spinner row, both the closed spinner and its dropdown, from one row layout that
 * holds a text label and an icon. The constructor used picks the mode. With SpinnerItem objects,
 * each row takes its label and an asset image path from the item. With Manager objects, each row
 * takes the manager's name and a flag image chosen by nation id. getCustomView tells the modes
 * apart by whether managers is null. The String array passed to ArrayAdapter sets the row count,
 * so it must not be longer than the array the rows are drawn from.
 */
package com.elneno.elneno.Adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneno.elneno.R;
import com.elneno.elneno.SquadBuilder.Manager;
import com.elneno.elneno.Views.SpinnerItem;

import java.io.InputStream;

public class SpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Set only by the Manager constructor; being non-null is what selects the flag mode in
     * getCustomView.
     */
    private Manager[] managers;
    /**
     * Set only by the SpinnerItem constructor and indexed by the same position as the text array,
     * so it needs at least as many entries.
     */
    private SpinnerItem[] items;
    private LayoutInflater inflater;
    /**
     * Kept so each row can open its image from the app's assets.
     */
    private Context context;

    public SpinnerAdapter(Context context, int resourceId, String[] text, SpinnerItem[] items) {

        super(context, resourceId, text);
        this.items = items;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

    }

    public SpinnerAdapter(Context context, int resourceId, String[] text, Manager[] managers) {

        super(context, resourceId, text);
        this.managers = managers;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

    }

    /**
     * The dropdown and the closed spinner both delegate to getCustomView, so the selected item
     * looks the same as its dropdown row.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * convertView may be a recycled row, so any text or icon not set below keeps what that row
     * showed before.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // Inflate spinner item layout
        if (convertView == null)
            convertView = inflater.inflate(R.layout.image_spinner_row, parent, false);
        // Set the text for the inner TextView object
        TextView text = (TextView)convertView.findViewById(R.id.text);
        // Set the icon for the inner ImageView object
        ImageView icon = (ImageView)convertView.findViewById(R.id.icon);

        // A null managers array means the SpinnerItem constructor was used.
        if (managers == null) {
            text.setText(items[position].getName());

            try {
                // An empty image path hides the icon; otherwise the path is opened from the app's
                // assets and the icon shown, also on a recycled row whose icon was hidden.
                if (items[position].getImage().length() > 0) {
                    InputStream image = context.getAssets().open(items[position].getImage());
                    icon.setImageBitmap(BitmapFactory.decodeStream(image));
                    image.close();
                    icon.setVisibility(View.VISIBLE);
                } else
                    icon.setVisibility(View.GONE);
            } catch (Exception ex) {
                // On a failed open or decode the row still shows its text, and the icon keeps
                // whatever it held before.
                Log.e("Error loading item", ex.toString());
            }
        }
        else {
            text.setText(managers[position].getName());
            try {
                // The path is built from the nation id, for example id 14 gives "flags/14.jpg".
                InputStream flag = context.getAssets().open("flags/" + this.managers[position].getNationId() + ".jpg");
                icon.setImageBitmap(BitmapFactory.decodeStream(flag));
                flag.close();
            } catch (Exception ex) {
                Log.e("Error loading item", ex.toString());
            }
        }
        return convertView;
    }

}
