/*
 * Shows one player's details. onCreate reads the player id and game version, loads a rendered card
 * image into a WebView, and sends a request whose JSON reply comes back through setData. setData
 * fills three list adapters (in-game stats, personal details, other versions) and wires the
 * nation, club and league buttons to open DatabaseActivity with matching filters. Three tab
 * buttons switch which list is visible. Tapping a version opens a new PlayerActivity for that
 * version's id.
 */
package com.elneno.elneno;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.elneno.elneno.Adapters.ExpandablePlayerListAdapter;
import com.elneno.elneno.Adapters.InGameStatsListAdapter;
import com.elneno.elneno.Adapters.NavigationDrawerListAdapter;
import com.elneno.elneno.Adapters.PersonalDetailsListAdapter;
import com.elneno.elneno.Listeners.NavigationDrawerClickListener;
import com.elneno.elneno.Server.Authentication;
import com.elneno.elneno.Server.ServerCallback;
import com.elneno.elneno.Server.ServerConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerActivity extends AppCompatActivity implements ServerCallback {

    /**
     * Endpoint for the player data request sent from onCreate; the card image uses a separate
     * address built in loadPlayerCard.
     */
    public String url = "https://api.cardhub.example/newapi.php/players/getPlayer";
    private int playerID;
    private NavigationDrawerListAdapter drawerListAdapter;
    private ListView inGameStats;
    private ListView personalDetails;
    private ExpandableListView playerVersions;
    private WebView cardView;
    private PersonalDetailsListAdapter personalDetailsListAdapter;
    private InGameStatsListAdapter inGameStatsListAdapter;
    private ExpandablePlayerListAdapter versionsListAdapter;
    private Button statsButton;
    private Button detailsButton;
    private Button versionsButton;
    private View indicator1;
    private View indicator2;
    private View indicator3;
    /**
     * Game version read in onCreate; it is sent with the request, put in the card address and
     * picks the divisor in getScale.
     */
    private int fifa;
    /**
     * Player ids of the other versions, in the same order as the "versions" array; it stays null
     * when that array is empty.
     */
    private int[] playerIDs;
    /**
     * Base text size passed to the versions adapter, 17% of the display height; a 1920 px tall
     * display gives 326.4.
     */
    private float textSizeBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initActionBar must run after setContentView because it looks up the toolbar and drawer
        // list in that layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        initActionBar();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        textSizeBase = size.y * 0.17f;
        // fifa is read before loadPlayerCard and getSearchParameters run, since both use it.
        fifa = GlobalFunctions.getFifaVersion(this);
        inGameStats = (ListView) findViewById(R.id.in_game_stats);
        personalDetails = (ListView) findViewById(R.id.personal_details);
        playerVersions = (ExpandableListView) findViewById(R.id.version_list);
        cardView = (WebView) findViewById(R.id.card_view);
        cardView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        statsButton = (Button) findViewById(R.id.button_stats);
        detailsButton = (Button) findViewById(R.id.button_details);
        versionsButton = (Button) findViewById(R.id.button_versions);
        indicator1 = findViewById(R.id.indicator_1);
        indicator2 = findViewById(R.id.indicator_2);
        indicator3 = findViewById(R.id.indicator_3);
        // Listeners are attached before any data arrives; playerIDs is only filled later in
        // setData.
        setButtonClickListeners();
        setListViewListener();

        inGameStatsListAdapter = new InGameStatsListAdapter(this);
        inGameStats.setAdapter(inGameStatsListAdapter);

        personalDetailsListAdapter = new PersonalDetailsListAdapter(this);
        personalDetails.setAdapter(personalDetailsListAdapter);

        // Group expand and collapse is driven by the adapter's indicator callback: a group showing
        // its button collapses, any other group expands.
        versionsListAdapter = new ExpandablePlayerListAdapter(this, textSizeBase) {
            @Override
            public void OnIndicatorClick(boolean showingButton, int position)
            {
                if (showingButton)
                    playerVersions.collapseGroup(position);
                else
                    playerVersions.expandGroup(position);
            }
        };
        playerVersions.setAdapter(versionsListAdapter);
        // The built-in group arrow is removed, leaving the adapter's own indicator.
        playerVersions.setGroupIndicator(null);

        Bundle extras = getIntent().getExtras();
        // Uses the "playerID" key, the same key the version click listeners use when they reopen
        // this activity.
        playerID = extras.getInt("playerID");
        loadPlayerCard();
        ServerConnection serverConnection = new ServerConnection(this, this);
        // The activity is passed as the callback, so the server reply reaches setData.
        serverConnection.getData(url, getSearchParameters(), true);
    }

    /**
     * Refreshes the drawer list each time the screen returns to the front; drawerListAdapter
     * exists by then because initActionBar runs in onCreate.
     */
    public void onResume() {
        super.onResume();
        drawerListAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the server-rendered card for the current player and game version, with a transparent
     * background and a starting zoom from getScale.
     */
    private void loadPlayerCard()
    {
        cardView.loadUrl("https://api.cardhub.example/newapi.php/players/generate_playercard/" + playerID + "/" + fifa);
        cardView.setPadding(0,0,0,0);
        cardView.getSettings().setJavaScriptEnabled(true);
        cardView.setBackgroundColor(0x00000000);
        cardView.setInitialScale(getScale());
        // Returning true consumes every touch, so the card cannot be scrolled or zoomed by the
        // user.
        cardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Builds the request body. One timestamp is used for both the token and "sent", so the two
     * values match. If any put fails, the error is logged and a partly filled object is returned.
     */
    public JSONObject getSearchParameters()
    {
        JSONObject json = new JSONObject();
        try
        {
            String time = Authentication.getTimeStamp();
            json.put("token", Authentication.getToken(time));
            json.put("fifa", fifa);
            json.put("sent", time);
            json.put("player_id", playerID);
            json.put("include_composure", true);
        }
        catch (Exception e)
        {
            Log.e("JSON ERROR", e.toString());
        }
        return json;
    }
    /**
     * Group and child taps both open a fresh PlayerActivity for the tapped version's id. The child
     * position is ignored, and returning true stops the default expand and collapse on tap.
     */
    private void setListViewListener() {
        playerVersions.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id)
            {
                Bundle bundle = new Bundle();
                bundle.putInt("playerID", playerIDs[groupPosition]);
                GlobalFunctions.loadActivity(PlayerActivity.this, PlayerActivity.class,bundle, false);
                return true;
            }
        });

        playerVersions.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id)
            {
                Bundle bundle = new Bundle();
                bundle.putInt("playerID", playerIDs[groupPosition]);
                GlobalFunctions.loadActivity(PlayerActivity.this, PlayerActivity.class,bundle, false);
                return true;
            }
        });

    }
    /**
     * Turns the display height into a WebView scale percentage. For a 1920 px height with fifa 16:
     * 1920/365 = 5.26, times 100 = 526.0, divided by 3 = 175.3, giving 175. With fifa 15: 1920/354
     * = 5.42, times 100 = 542.4, divided by 3 = 180.8, and intValue truncates this to 180.
     */
    private int getScale () {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The initial WebView scale is derived from the display height.
        int height = display.getHeight();
        Double val = 0.0;
        if (fifa > 15)
            val = (double) height/365;
        else
            val = (double) height/354;
        val = val * 100;
        val = val / 3;
        return val.intValue();
    }

    /**
     * Handles the server reply. Any missing key or wrong type throws, and the rest of the parsing
     * is skipped. The notify calls after the catch still run, so the lists show whatever data
     * reached the adapters before the failure.
     */
    @Override
    public void setData(JSONObject json)
    {
        try {
            setTitle(json.getString("player_name"));
            inGameStatsListAdapter.setData(json.getJSONObject("in_game_stats"));

            personalDetailsListAdapter.setData(json.getJSONObject("personal_details"));

            JSONArray jsonArray = json.getJSONArray("versions");
            // With no other versions, the versions tab and its indicator are hidden, and playerIDs
            // is left unset.
            if (jsonArray.length() == 0)
            {
                versionsButton.setVisibility(View.GONE);
                indicator3.setVisibility(View.GONE);
            }
            else {
                // playerIDs, the labels and the adapter rows are filled index by index, so
                // position i in each refers to the same version.
                playerIDs = new int[jsonArray.length()];
                String[] players_array = new String[jsonArray.length()];
                inGameStatsListAdapter.setNumVersions(jsonArray.length());
                int selectedRating = json.getInt("rating");
                boolean isDown = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    versionsListAdapter.addItem(jsonArray.getJSONObject(i));
                    playerIDs[i] = jsonArray.getJSONObject(i).getInt("player_id");
                    // Label format is "rating - name"; a rating of 85 for a player named X gives
                    // "85 - X".
                    players_array[i] = jsonArray.getJSONObject(i).getInt("rating") + " - " + jsonArray.getJSONObject(i).getString("player_name");
                    final JSONObject version = jsonArray.getJSONObject(i).getJSONObject("in_game_stats");
                    inGameStatsListAdapter.setVersionsData(i, version);
                    // isDown becomes true if any version rates below the shown player. With a
                    // shown rating of 85 and versions rated 87 and 83, the 83 sets it.
                    if (jsonArray.getJSONObject(i).getInt("rating") < selectedRating)
                        isDown = true;
                }
                inGameStatsListAdapter.setVersions(players_array, isDown);
            }
            // Player details
            final JSONObject cln = json.getJSONObject("cln");
            Button nationButton = (Button) findViewById(R.id.nation);
            nationButton.setText(cln.getString("nation_name"));
            nationButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Filter list for DatabaseActivity: the nation filter takes the player's
                        // nation id, while league and club stay 0.
                        String filters = "[{'filter':'nation_id','value':" + cln.getInt("nation_id") + ",'position':0,'range':0},{'filter':'league_id','value':0,'position':0,'range':0},{'filter':'club_id','value':0,'position':0,'range':0}]";
                        Bundle bundle = new Bundle();
                        bundle.putString("personal", filters);
                        GlobalFunctions.loadActivity(PlayerActivity.this, DatabaseActivity.class, bundle, false);
                    }
                    catch (Exception e)
                    {
                        Log.e("Error getting nation id", e.toString());
                    }
                }
            });
            Button clubButton = (Button) findViewById(R.id.club);
            clubButton.setText(cln.getString("club_name"));
            clubButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // For the club button, both league and club ids are set and nation stays
                        // 0.
                        String filters = "[{'filter':'nation_id','value':0,'position':0,'range':0},{'filter':'league_id','value':" + cln.getInt("league_id") + ",'position':0,'range':0},{'filter':'club_id','value':" + cln.getInt("club_id") + ",'position':0,'range':0}]";
                        Bundle bundle = new Bundle();
                        bundle.putString("personal", filters);
                        GlobalFunctions.loadActivity(PlayerActivity.this, DatabaseActivity.class, bundle, false);
                    }
                    catch (Exception e)
                    {
                        Log.e("Error getting club id", e.toString());
                    }
                }
            });
            Button leagueButton = (Button) findViewById(R.id.league);
            leagueButton.setText(cln.getString("league_name"));
            leagueButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // For the league button, only the league id is set, while nation and club
                        // stay 0.
                        String filters = "[{'filter':'nation_id','value':0,'position':0,'range':0},{'filter':'league_id','value':" + cln.getInt("league_id") + ",'position':0,'range':0},{'filter':'club_id','value':0,'position':0,'range':0}]";
                        Bundle bundle = new Bundle();
                        bundle.putString("personal", filters);
                        GlobalFunctions.loadActivity(PlayerActivity.this, DatabaseActivity.class, bundle, false);
                    }
                    catch (Exception e)
                    {
                        Log.e("Error getting nation id", e.toString());
                    }
                }
            });
        }
        catch (Exception e) {
            Log.e("PARSING JSON", e.toString());
        }

        inGameStatsListAdapter.notifyDataSetChanged();
        personalDetailsListAdapter.notifyDataSetChanged();
        versionsListAdapter.notifyDataSetChanged();
    }

    /**
     * Each tab shows its own list and hides the other two. The matching indicator takes the
     * highlight color and the others a shared neutral color, so exactly one tab is marked.
     */
    private void setButtonClickListeners()
    {
        statsButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                inGameStats.setVisibility(View.VISIBLE);
                personalDetails.setVisibility(View.GONE);
                playerVersions.setVisibility(View.GONE);
                indicator1.setBackgroundColor(Color.parseColor("#A51A1A"));
                indicator2.setBackgroundColor(Color.parseColor("#CDCDCD"));
                indicator3.setBackgroundColor(Color.parseColor("#CDCDCD"));
            }
        });
        detailsButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                inGameStats.setVisibility(View.GONE);
                personalDetails.setVisibility(View.VISIBLE);
                playerVersions.setVisibility(View.GONE);
                indicator1.setBackgroundColor(Color.parseColor("#CDCDCD"));
                indicator2.setBackgroundColor(Color.parseColor("#A51A1A"));
                indicator3.setBackgroundColor(Color.parseColor("#CDCDCD"));
            }
        });
        versionsButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                inGameStats.setVisibility(View.GONE);
                personalDetails.setVisibility(View.GONE);
                playerVersions.setVisibility(View.VISIBLE);
                indicator1.setBackgroundColor(Color.parseColor("#CDCDCD"));
                indicator2.setBackgroundColor(Color.parseColor("#CDCDCD"));
                indicator3.setBackgroundColor(Color.parseColor("#A51A1A"));
            }
        });

    }

    private void initActionBar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.back_material);
        mToolbar.setNavigationIcon(drawable);

        ListView drawerList = (ListView) findViewById(R.id.drawerList);
        // The drawer adapter is kept in a field so onResume can refresh it.
        this.drawerListAdapter = new NavigationDrawerListAdapter(this, -1);
        drawerList.setAdapter(drawerListAdapter);
        drawerList.setOnItemClickListener(new NavigationDrawerClickListener(this, drawerListAdapter));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's navigation icon closes this screen.
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }

        if (id == R.id.action_compare)
        {
            Bundle bundle = new Bundle();
            // CompareActivity is given the id under the key "player_id", which differs from the
            // "playerID" key this activity reads.
            bundle.putInt("player_id", playerID);
            GlobalFunctions.loadActivity(this, CompareActivity.class, bundle);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
