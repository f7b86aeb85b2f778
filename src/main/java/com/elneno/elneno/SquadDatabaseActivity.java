/*
 * Shows a paged list of squads from the server, asking for 25 at a time. When started with the
 * userSquadsOnly extra it also sends the signed-in user's id and token. onCreate wires up the
 * list, the endless scroll listener and item taps, then sends the first request, and every reply
 * lands in setData. setData either replaces the list or appends to it, depending on the scroll
 * listener's loading flag. The page counter, the filters and that flag are shared state:
 * getSearchParameters turns page and filters into each request, and a filter result from
 * SquadFilterActivity resets page to 0 and reloads.
 */
package com.elneno.elneno;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.elneno.elneno.Adapters.NavigationDrawerListAdapter;
import com.elneno.elneno.Adapters.SquadListAdapter;
import com.elneno.elneno.Database.EndlessScrollListener;
import com.elneno.elneno.Server.Authentication;
import com.elneno.elneno.Server.ServerCallback;
import com.elneno.elneno.Server.ServerConnection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The saved squads, 25 a page, more pages on scroll; with "userSquadsOnly" only the signed-in
 * user's. A tapped squad opens SquadActivity.
 */
public class SquadDatabaseActivity extends AppCompatActivity implements ServerCallback {
    private SquadListAdapter listAdapter;
    public ListView squadList;
    public LinearLayout loading;
    /**
     * Its public loading flag tells setData and the menu whether a further page is being fetched.
     */
    EndlessScrollListener endlessScrollListener;
    private int fifa;
    private boolean userSquadsOnly = false;
    /**
     * Set in setData once the pages fetched so far cover total_results.
     */
    public boolean loadedAll = false;
    /**
     * Zero-based page index; the request's start offset is page * PER_PAGE.
     */
    public int page = 0;
    private int total_results = 0;
    private int PER_PAGE = 25;
    /**
     * Squad ids kept in the same order as the adapter's rows, so a tapped position maps straight
     * to its squad; setData fills and clears both together.
     */
    private ArrayList<Integer> squadIDs = new ArrayList<>();
    /**
     * Filters returned by SquadFilterActivity; null until the first filter result arrives.
     */
    private JSONArray baseJSON;

    private ServerConnection serverConnection;
    public String url = "https://api.squadhub.example/newapi.php/squads_reserves/getSquads";
    private NavigationDrawerListAdapter drawerListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_squad_database);

        fifa = GlobalFunctions.getFifaVersion(this);
        userSquadsOnly = getIntent().getBooleanExtra("userSquadsOnly", false);

        squadList = (ListView) findViewById(R.id.squad_list);
        loading = (LinearLayout) findViewById(R.id.loading);

        // Must run before onResume, which uses the drawer adapter set up here.
        initActionBar();

        listAdapter = new SquadListAdapter(this);
        squadList.setAdapter(listAdapter);
        squadList.setEmptyView(findViewById(R.id.empty));

        endlessScrollListener = new EndlessScrollListener(this);
        squadList.setOnScrollListener(endlessScrollListener);

        squadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("squadID", squadIDs.get(position));
                GlobalFunctions.loadActivity(SquadDatabaseActivity.this, SquadActivity.class, bundle, false);
            }
        });

        serverConnection = new ServerConnection(this, this);
        // The first request goes out with page 0 and no filters.
        serverConnection.getData(url, getSearchParameters(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        drawerListAdapter.notifyDataSetChanged();
    }

    public JSONObject getSearchParameters() {
        JSONObject parameters = new JSONObject();
        try {
            String time = Authentication.getTimeStamp();
            parameters.put("token", Authentication.getToken(time));
            parameters.put("fifa", fifa);
            parameters.put("sent", time);
            // Offset of the first squad wanted; for example, page 2 gives start 50.
            parameters.put("start", page * PER_PAGE);
            // While baseJSON is null, org.json's put removes the key, so no filters are sent.
            parameters.put("filters", baseJSON);
            // Only the "My Squads" view sends the user's credentials, which narrows the reply to
            // that user's squads.
            if (userSquadsOnly) {
                parameters.put("user_id", Authentication.getUserId(this));
                parameters.put("user_token", Authentication.getUserToken(this));
            }
        } catch (Exception e) {
            Log.e("JSON ERROR", e.toString());
        }
        return parameters;
    }

    @Override
    public void setData(JSONObject response) {
        // a further page is appended, a reload replaces the list
        if (!endlessScrollListener.loading) {
            listAdapter.clear();
            squadIDs.clear();
        }
        try {
            // optString gives an empty string for a missing status, so a reply without one is read
            // as a success.
            if (response.optString("status").equals("failed")) {
                GlobalFunctions.alert(this, "Error", response.getString("message"));
            } else {
                JSONArray data = response.getJSONArray("squads");
                for (int i = 0; i < data.length(); i++) {
                    listAdapter.addItem(data.getJSONObject(i));
                    squadIDs.add(data.getJSONObject(i).getInt("squad_id"));
                }
                // If the reply failed or parsing threw, total_results keeps its previous value.
                total_results = response.getInt("total_results");
            }
        } catch (Exception e) {
            Log.e("PARSING SQUAD LIST", e.toString());
        }

        // With 40 results, page 0 gives 25 >= 40, which is false, so more can load; page 1 gives
        // 50 >= 40, which is true.
        loadedAll = ((page + 1) * PER_PAGE) >= total_results;
        listAdapter.notifyDataSetChanged();

        if (!endlessScrollListener.loading) {
            // Only a fresh list scrolls back to the top; an appended page keeps the user's
            // position.
            squadList.setSelectionAfterHeaderView();
        }
        // Cleared last because both checks above read it.
        endlessScrollListener.loading = false;
    }

    private void initActionBar() {
        drawerListAdapter = GlobalFunctions.initDrawer(this, 2);
        if (userSquadsOnly) setTitle("My Squads");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the SquadFilterActivity started from the menu.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            page = 0;
            try {
                // If the extra can't be parsed, the earlier filters stay in baseJSON and are sent
                // again.
                baseJSON = new JSONArray(data.getStringExtra("base"));
            } catch (Exception e) {
                Log.e("Error retrieving filter", e.toString());
            }
            // The filter screen opens only while no page is loading, so this reply arrives with
            // loading false and replaces the list.
            serverConnection.getData(url, getSearchParameters(), true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_squad_database, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // Keeps the filter screen closed during a page fetch, so a filtered reply can't be
            // taken for an appended page.
            if (!endlessScrollListener.loading) {
                Intent intent = new Intent(this, SquadFilterActivity.class);
                // Current filters go along as a string, or null if none are set yet.
                intent.putExtra("base", baseJSON == null ? null : baseJSON.toString());
                startActivityForResult(intent, 1);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
