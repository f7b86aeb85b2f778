/*
 * Handles taps on the navigation drawer list. Tapping the entry already marked current does
 * nothing. When a user is logged in, position 0 opens a dialog with their squads and log out.
 * Position 1 opens a version picker that stores the chosen number and relaunches the app. Other
 * positions open the activity class stored at that index in adapter.classes, and positions 4 and 6
 * add extras. After one of those launches, the hosting activity finishes if adapter.current is -1;
 * otherwise only the drawer closes. The context must be an Activity, since it is cast to one for
 * the drawer and the dialog inflater.
 */
package com.elneno.elneno.Listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.elneno.elneno.Adapters.NavigationDrawerListAdapter;
import com.elneno.elneno.GlobalFunctions;
import com.elneno.elneno.LoginActivity;
import com.elneno.elneno.R;
import com.elneno.elneno.Server.Authentication;
import com.elneno.elneno.SquadDatabaseActivity;

public class NavigationDrawerClickListener implements AdapterView.OnItemClickListener {

    // Global objects
    Context context;
    DrawerLayout drawerLayout;
    /**
     * Supplies current, the index compared with each tap, and classes, the activity class for each
     * position.
     */
    NavigationDrawerListAdapter adapter;

    public NavigationDrawerClickListener(Context context, NavigationDrawerListAdapter adapter) {
        // Set dependencies
        this.context = context;
        this.adapter = adapter;
        // Needs an Activity whose layout contains drawer_layout; another kind of context fails
        // this cast.
        this.drawerLayout = (DrawerLayout)((Activity)context).findViewById(R.id.drawer_layout);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

        // Return if clicking current activity
        if (position == adapter.current)
            return;
        // Special behaviour for "User Menu"
        else if (position == 0 && Authentication.getUserId(context) > 0) {

            // The order must match the inner listener's checks: index 0 opens the user's squads,
            // index 1 logs out.
            String[] names = {"My Squads", "Log Out"};

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

            LayoutInflater inf = ((Activity)context).getLayoutInflater();
            View dialogView = inf.inflate(R.layout.builder_player_menu, null);

            dialogBuilder.setView(dialogView);
            dialogBuilder.setTitle(Authentication.getUserName(context));

            ListView list = (ListView)dialogView.findViewById(R.id.list_view);
            list.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, names));

            final AlertDialog alert = dialogBuilder.create();
            alert.show();

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View view, int position, long l) {
                    if (position == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("userSquadsOnly", true);
                        // Load SquadDatabaseActivity with parameters
                        GlobalFunctions.loadActivity(context, SquadDatabaseActivity.class, bundle);
                        // Close navigation drawer
                        drawerLayout.closeDrawers();
                        // Close AlertDialog
                        alert.dismiss();
                    } else if (position == 1) {
                        // The session is cleared before the login screen is loaded.
                        Authentication.logOut(context);
                        // Load login menu
                        GlobalFunctions.loadActivity(context, LoginActivity.class);
                        // Close navigation drawer
                        drawerLayout.closeDrawers();
                        // Close AlertDialog
                        alert.dismiss();
                    }
                }
            });

            // Returning here skips the finish-or-close step at the end; each dialog choice closes
            // the drawer itself.
            return;
        }
        // Special behaviour for "Fifa Version"
        else if (position == 1) {

            String[] names = {"EA FC 26", "EA FC 25", "EA FC 24", "FIFA 23", "FIFA 22", "FIFA 21", "FIFA 20", "FIFA 19", "FIFA 18", "FIFA 17", "FIFA 16", "FIFA 15", "FIFA 14"};
            // Parallel to names by index, so picking "EA FC 24" at index 2 stores 24.
            final int[] values = {26, 25, 24, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14};

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

            LayoutInflater inf = ((Activity)context).getLayoutInflater();
            View dialogView = inf.inflate(R.layout.builder_player_menu, null);

            dialogBuilder.setView(dialogView);
            dialogBuilder.setTitle("Choose version");

            ListView list = (ListView)dialogView.findViewById(R.id.list_view);
            list.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, names));

            final AlertDialog alert = dialogBuilder.create();
            alert.show();

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View view, int pos, long l) {
                    // Set FIFA version
                    GlobalFunctions.setFifaVersion(context, values[pos]);
                    // Close navigation drawer
                    drawerLayout.closeDrawers();
                    // Close AlertDialog
                    alert.dismiss();
                    // Restart app
                    Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    // Restarts by launching the app's own launch intent with
                    // FLAG_ACTIVITY_CLEAR_TOP.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                }
            });

            return;
        }
        // Nothing to open for this item
        else if (adapter.classes[position] == null)
            return;
        // Open with the user's squads only
        else if (position == 4) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("userSquadsOnly", true);
            // Load activity with parameters
            GlobalFunctions.loadActivity(context, adapter.classes[position], bundle);
        }
        // Open in draft mode
        else if (position == 6) {
            Bundle bundle = new Bundle();
            // The draft flag is passed as an int of 1, not a boolean, so the receiving code must
            // read it with getInt.
            bundle.putInt("draftMode", 1);
            // Load activity with parameters
            GlobalFunctions.loadActivity(context, adapter.classes[position], bundle);
        }
        else {
            // Load selected activity
            GlobalFunctions.loadActivity(context, adapter.classes[position]);
        }

        // When adapter.current is -1 the activity showing this drawer is finished after the new
        // one starts; otherwise it stays and only the drawer closes.
        if (adapter.current == -1)
            ((Activity)context).finish();
        else
            drawerLayout.closeDrawers();
    }
}
