/*
 * Shows one list of nation, league and club chemistry entries, built from JSON text passed in the
 * launching intent's extras. onCreate attaches an empty adapter, parses the three entry arrays and
 * the thresholds object, and hands them to setChemistryListAdapter. That method turns each
 * threshold array into an integer list and adds one ChemistryItem per entry, nations first, then
 * leagues, then clubs. A parse failure is logged and leaves the list as far as it had been filled.
 * The close button and the toolbar home action both finish the activity.
 */
package com.elneno.elneno;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.elneno.elneno.Adapters.ChemistryItem;
import com.elneno.elneno.Adapters.ChemistryListAdapter;
import com.elneno.elneno.Adapters.NavigationDrawerListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChemistryOverviewActivity extends AppCompatActivity {

    private ListView chemistryList;
    private Button closeButton;

    private int fifa;
    private ChemistryListAdapter chemistryListAdapter;
    private NavigationDrawerListAdapter drawerListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chemistry_overview);

        fifa = GlobalFunctions.getFifaVersion(this);

        chemistryList = (ListView) findViewById(R.id.chemistry_list);
        closeButton = (Button) findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter is attached before any parsing, so the screen still shows an empty list when
        // there are no extras or the JSON cannot be read.
        chemistryListAdapter = new ChemistryListAdapter(this);
        chemistryList.setAdapter(chemistryListAdapter);

        // Each extra is JSON text: "nations", "clubs" and "leagues" hold arrays of entries, and
        // "thresholds" holds an object with "nation", "league" and "club" integer arrays.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            try {
                JSONArray nation = new JSONArray(extras.getString("nations"));
                JSONArray club = new JSONArray(extras.getString("clubs"));
                JSONArray league = new JSONArray(extras.getString("leagues"));
                JSONObject thresholds = new JSONObject(extras.getString("thresholds"));

                // The arrays are read in club-before-league order but passed in the method's
                // nations, leagues, clubs parameter order.
                setChemistryListAdapter(nation, league, club, thresholds);
            }

            catch(JSONException e) {
                Log.e("chem overview failed", e.toString());
            }
        }

    }

    /**
     * Clears the adapter and then refills it, so calling it again replaces the list instead of
     * appending to it. The first JSONException stops all further adding, and any items already
     * added stay in the list. Every item of one kind receives the same threshold list instance.
     */
    private void setChemistryListAdapter(JSONArray nations, JSONArray leagues, JSONArray clubs, JSONObject thresholds) {
        try {
            int i;

            chemistryListAdapter.clearItems();

            // For example, a "nation" value of [2,5,8] becomes the list 2, 5, 8, in the same
            // order.
            ArrayList<Integer> nationTholds = new ArrayList<Integer>();
            JSONArray tmp = thresholds.getJSONArray("nation");
            for(i = 0; i < tmp.length(); i++)
                nationTholds.add(tmp.getInt(i));

            ArrayList<Integer> leagueTholds = new ArrayList<Integer>();
            tmp = thresholds.getJSONArray("league");
            for(i = 0; i < tmp.length(); i++)
                leagueTholds.add(tmp.getInt(i));

            ArrayList<Integer> clubTholds = new ArrayList<Integer>();
            tmp = thresholds.getJSONArray("club");
            for(i = 0; i < tmp.length(); i++)
                clubTholds.add(tmp.getInt(i));

            // Each entry must carry its kind's id key ("nation_id", "league_id" or "club_id") plus
            // "count" and "points"; a missing key throws and ends the loop.
            for(i = 0; i < nations.length(); i++) {
                JSONObject nation = nations.getJSONObject(i);
                chemistryListAdapter.addItem(new ChemistryItem(ChemistryItem.Kind.NATION,
                        nation.getInt("nation_id"), nation.getInt("count"), nation.getInt("points"), nationTholds));
            }

            for(i = 0; i < leagues.length(); i++) {
                JSONObject league = leagues.getJSONObject(i);
                chemistryListAdapter.addItem(new ChemistryItem(ChemistryItem.Kind.LEAGUE,
                        league.getInt("league_id"), league.getInt("count"), league.getInt("points"), leagueTholds));
            }

            for(i = 0; i < clubs.length(); i++) {
                JSONObject club = clubs.getJSONObject(i);
                chemistryListAdapter.addItem(new ChemistryItem(ChemistryItem.Kind.CLUB,
                        club.getInt("club_id"), club.getInt("count"), club.getInt("points"), clubTholds));
            }

        }

        catch(JSONException e) {
            Log.e("Error in chem overview", e.getMessage());
        }
    }

    /**
     * The toolbar home (up) button closes this screen like the close button; any other item falls
     * back to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
