/*
 * Shows a searchable, pageable list of players fetched from a server and returns the tapped
 * player's ID and position to the calling screen. onCreate reads the intent extras, builds the
 * list and sends the first request; as the ServerCallback handed to the ServerConnection, this
 * activity gets each response in setData, which fills the adapter and the parallel ID and position
 * lists. Typing triggers a delayed new search, the filter menu opens FilterActivity and its result
 * triggers a new search. In draft mode the search box, clear button, toolbar and filter item are
 * hidden and requests go to the draft endpoint with the draft extras.
 */
package com.elneno.elneno;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.elneno.elneno.Adapters.ExpandablePlayerListAdapter;
import com.elneno.elneno.Database.EndlessScrollListener;
import com.elneno.elneno.Server.Authentication;
import com.elneno.elneno.Server.ServerCallback;
import com.elneno.elneno.Server.ServerConnection;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddPlayerActivity extends AppCompatActivity implements ServerCallback {
    private ExpandablePlayerListAdapter listAdapter;
    private Button clearButton;
    public ExpandableListView playerList;
    public LinearLayout loading;
    EndlessScrollListener endlessScrollListener;
    /**
     * Replaced on every text edit; cancelling it drops a search that is still waiting for its
     * delay.
     */
    public Timer timer = new Timer();
    private final long DELAY = 250; // in ms
    private String searchQuery = ""; // search query
    private int fifa; // fifa version
    private String title; // activity title
    private boolean showDialog = false; // if we want to show loading dialog box
    /**
     * Compared against total_results in setData after every response, so it reflects the last page
     * received.
     */
    public boolean loadedAll = false; // if all players have been loaded
    /**
     * Zero-based page; getSearchParameters turns it into a start offset of page times PER_PAGE.
     */
    public int page = 0; // current result page
    private int total_results = 0; // total amount of players returned from the search
    private int PER_PAGE = 25; //the amount of entries to get each time
    /**
     * Index i here matches group i in the adapter, because setData appends to both lists and the
     * adapter in the same loop; sendResult depends on this.
     */
    private ArrayList<Integer> playerIDs;
    private ArrayList<String> playerPositions;

    private ServerConnection serverConnection; // serverconnection to retrieve player data
    public String url = "https://api.squadbuilder.example/newapi.php/players/getPlayers";
    public String draftUrl = "https://api.squadbuilder.example/newapi.php/players/getDraftPlayers";

    // search parameters player
    private EditText playerSearch;
    /**
     * Combined base, personal and stats filters, which are the only filters sent to the server;
     * the three separate arrays are only passed to and from other screens.
     */
    private JSONArray filterJSON;
    private JSONArray baseJSON;
    private JSONArray personalJSON;
    private JSONArray statsJSON;
    /**
     * Taken from the latest response and passed to the filter screen.
     */
    private JSONArray cardTypes;

    // draft mode (user team builder)
    private int draftSeed;
    /**
     * Sent to the server as this value plus one.
     */
    private int draftHolderId;
    private String draftPosition;
    private ArrayList<Integer> draftBaseIds;
    private String draftFormation;
    private boolean draftLegends = true;
    private boolean draftMode = false; //detect draft mode

    // ask to reuse filters
    private boolean askReuseFilters = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_player);

        // get fifa version
        fifa = GlobalFunctions.getFifaVersion(this);

        playerSearch = (EditText)findViewById(R.id.player_search);
        clearButton = (Button)findViewById(R.id.clear_button);
        playerList = (ExpandableListView) findViewById(R.id.player_list);
        loading = (LinearLayout) findViewById(R.id.loading);

        // get height of screen
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        // For example, a screen 1920 pixels tall gives rows of 326.4 pixels.
        float itemHeight = height * 0.17f; // set row height to ~17% of screen height

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            draftMode = extras.getBoolean("draft", false);
            draftSeed = extras.getInt("seed");
            draftHolderId = extras.getInt("holder");
            draftPosition = extras.getString("position");
            draftBaseIds = extras.getIntegerArrayList("baseIds");
            draftLegends = extras.getBoolean("legends");
            draftFormation = extras.getString("formation");
            // Draft mode needs no text search, so its controls are hidden, and the menu is rebuilt
            // so the filter item is hidden too.
            if(draftMode) {
                playerSearch.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                invalidateOptionsMenu();
            } else {
                // get set filters
                String base = extras.getString("base");
                String personal = extras.getString("personal");
                String stats = extras.getString("stats");

                // The flag is set before parsing so it stays true if parsing throws, and is
                // otherwise replaced by whether any passed filter has a value. filterJSON is not
                // built here, so the first search runs without these filters; they only prefill
                // the filter screen and are handed back in sendResult.
                if(base != null || personal != null || stats != null) {
                    askReuseFilters = true;

                    try {
                        if(base != null) baseJSON = new JSONArray(base);
                        if(personal != null) personalJSON = new JSONArray(personal);
                        if(stats != null) statsJSON = new JSONArray(stats);
                        askReuseFilters = checkFiltersSet(GlobalFunctions.concatArray(baseJSON, personalJSON, statsJSON));
                    } catch (Exception e) {
                        Log.e("Error parsing filters", e.toString());
                    }
                }
            }
        }

        initActionBar();

        listAdapter = new ExpandablePlayerListAdapter(this, itemHeight) {
            @Override
            public void OnIndicatorClick(boolean hasIndicator, int groupPosition) {
                if (hasIndicator) {
                    playerList.collapseGroup(groupPosition);
                } else {
                    playerList.expandGroup(groupPosition);
                }
            }
        };

        playerList.setAdapter(listAdapter);
        playerList.setGroupIndicator(null);        //remove arrow from groupview
        playerList.setEmptyView(findViewById(R.id.empty));

        if(draftMode) {
            // add touch function to show squad button
            Button showSquadButton = (Button)findViewById(R.id.show_squad);
            showSquadButton.setVisibility(View.VISIBLE);
            // While the button is held, the whole window turns fully transparent so whatever lies
            // behind this activity shows through, and it becomes opaque again on release or
            // cancel. Returning false leaves the button's normal touch handling in place.
            showSquadButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Window w = getWindow();
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            w.getDecorView().setAlpha(0.0f);
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            w.getDecorView().setAlpha(1.0f);
                            break;
                        }
                    }
                    return false;
                }
            });

            // add animation
            // Loads the animation.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.draft_animation);
            playerList.setLayoutAnimation(controller);
        }

        // Its loading flag is read in several places here to tell a page being appended from a
        // fresh search, and setData clears it.
        endlessScrollListener = new EndlessScrollListener(this);
        playerList.setOnScrollListener(endlessScrollListener);

        setSearchTypeListener();
        setListViewListener();

        serverConnection = new ServerConnection(AddPlayerActivity.this, this);
        // The third argument is true here, the value the showDialog field is used for in later
        // searches.
        if(!draftMode) {
            serverConnection.getData(url, getSearchParameters(), true);
        } else {
            serverConnection.getData(draftUrl, getSearchParameters(), true);
        }

    }

    private void setListViewListener() {
        // Group and child clicks both return the player of the tapped group, and returning true
        // consumes the click so a group tap does not expand or collapse it.
        playerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int group, long itemID) {
                sendResult(group);
                return true;
            }
        });
        playerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int group, int child, long itemID) {
                //just use same result
                sendResult(group);
                return true;
            }
        });
    }

    private void sendResult(int position) {
        Intent result = new Intent();
        // Indexes the lists filled by setData, so a tap before the first response would find
        // playerIDs still null.
        result.putExtra("playerID", playerIDs.get(position));
        result.putExtra("position", playerPositions.get(position));

        // add filter data
        if (baseJSON != null) {
            result.putExtra("base", baseJSON.toString());
        }
        if (personalJSON != null) {
            result.putExtra("personal", personalJSON.toString());
        }
        if (statsJSON != null) {
            result.putExtra("stats", statsJSON.toString());
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private void setSearchTypeListener() {
        // when text changes, search
        playerSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(timer != null) {
                    timer.cancel();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!endlessScrollListener.loading) {
                    // Created on the UI thread so the timer thread can post the view access and
                    // request back onto it.
                    final Handler handler = new Handler();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            // reset page
                            page = 0;

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        searchQuery = playerSearch.getText().toString();
                                        // Always uses the normal endpoint; the search box that
                                        // triggers this is hidden in draft mode.
                                        serverConnection.getData(url, getSearchParameters(), showDialog);
                                        // The dialog flag only applies to the one search after the
                                        // clear button.
                                        showDialog = false;
                                    } catch (Exception e) {
                                        Log.e("Error getting players", e.toString());
                                    }
                                }
                            });
                        }
                    }, DELAY);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        // clear button to clear search
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires the watcher at once, but the search waits 250 ms, so the flag and
                // the emptied filters set on the next lines are already in place when it runs.
                playerSearch.setText("");
                // All four fields then refer to one shared empty array, so the search that follows
                // runs unfiltered.
                baseJSON = personalJSON = statsJSON = filterJSON = new JSONArray();
                showDialog = true;
            }
        });
    }

    public JSONObject getSearchParameters() {
        JSONObject parameters = new JSONObject();
        try {
            // The name key is sent only when the query is not empty.
            if (searchQuery.length() > 0) {
                parameters.put("name", searchQuery);
            }
            if(draftMode) {
                // add team seed
                parameters.put("seed", draftSeed);
                // add if using draft legends
                parameters.put("legends", draftLegends ? 1 : 0);
                // add holder id (needs to be increased by 1)
                parameters.put("holder", draftHolderId + 1);
                // add position
                parameters.put("position", draftPosition);
                // add formation
                parameters.put("formation", draftFormation);
                // add ids of players on squad
                parameters.put("base_ids", draftBaseIds);
            }
            // add authentication
            String time = Authentication.getTimeStamp();
            parameters.put("token", Authentication.getToken(time));

            //add some other details
            parameters.put("fifa", fifa);
            parameters.put("worldcup", false);
            parameters.put("sent", time);
            // Page 2 at 25 per page gives a start of 50.
            parameters.put("start", page * PER_PAGE);
            parameters.put("filters", filterJSON);
        } catch (Exception e) {
            Log.e("JSON ERROR", e.toString());
        }

        return parameters;
    }

    @Override
    public void setData(JSONObject response) {
        // get data from players found
        // clear the list unless a further page is being appended (always cleared in draft mode)
        if (!endlessScrollListener.loading || draftMode) {
            listAdapter.clear();
        }
        try {
            JSONArray data = response.getJSONArray("players");
            // The ID and position lists restart only on a fresh search, matching the adapter rows
            // kept when appending.
            if (!endlessScrollListener.loading) {
                playerIDs = new ArrayList<>();
                playerPositions = new ArrayList<>();
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject player = data.getJSONObject(i);
                listAdapter.addItem(player);
                playerIDs.add(data.getJSONObject(i).getInt("player_id"));
                playerPositions.add(data.getJSONObject(i).getString("position"));
            }
            // If parsing fails before this, total_results keeps its value from the previous
            // response.
            total_results = response.getInt("total_results");
            cardTypes = response.getJSONArray("card_types");
        } catch (Exception e) {
            Log.e("PARSING PLAYER LIST", e.toString());
        }

        // check if all results have been loaded
        loadedAll = ((page + 1) * PER_PAGE) >= total_results;
        listAdapter.notifyDataSetChanged();

        // back to top if the page is reset
        if (!endlessScrollListener.loading) {
            playerList.setSelectionAfterHeaderView();
        }
        // Cleared last, because the checks above read the flag to decide whether this response was
        // an appended page.
        endlessScrollListener.loading = false;
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // In draft mode the toolbar is hidden and never set as the action bar.
        if(!draftMode) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.back_material));
        } else {
            toolbar.setVisibility(View.GONE);
        }

        // request title if set
        title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
    }

    @Override
    protected void onDestroy() {
        // a search still waiting for its delay is not sent for a closed screen
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one startFilterActivity uses.
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    // reset page
                    page = 0;
                    Bundle extras = data.getExtras();
                    try {
                        // All three extras are parsed and merged into filterJSON, which
                        // getSearchParameters sends with the next request.
                        baseJSON = new JSONArray(extras.getString("base"));
                        personalJSON = new JSONArray(extras.getString("personal"));
                        statsJSON = new JSONArray(extras.getString("stats"));
                        filterJSON = GlobalFunctions.concatArray(baseJSON, personalJSON, statsJSON);
                    } catch (Exception e) {
                        Log.e("Error retrieving filter", e.toString());
                    }
                    try {
                        // The current text is read again so the new search keeps the query
                        // together with the new filters.
                        searchQuery = playerSearch.getText().toString();
                        serverConnection.getData(url, getSearchParameters(), true);
                    } catch (Exception e) {
                        Log.e("Error getting players", e.toString());
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar item
        getMenuInflater().inflate(R.menu.menu_database, menu);
        if(draftMode) {
            // The filter item is hidden in draft mode, which also has no filter handling in
            // onOptionsItemSelected.
            menu.findItem(R.id.action_settings).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            if(!draftMode) {
                // The filter screen is not opened while a page is still loading.
                if (!endlessScrollListener.loading) {
                    if(askReuseFilters) {
                        askReuseFilters();
                    } else {
                        startFilterActivity();
                    }
                }
                return true;
            }
        }

        if(id == android.R.id.home) {
            // Leaving through the toolbar's back arrow reports a cancel with an empty intent, so
            // the caller gets no player.
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void startFilterActivity() {
        Intent intent = new Intent(AddPlayerActivity.this, FilterActivity.class);
        Bundle extras = new Bundle();

        if (baseJSON != null) {
            extras.putString("base", baseJSON.toString());
        }
        if (personalJSON != null) {
            extras.putString("personal", personalJSON.toString());
        }
        if (statsJSON != null) {
            extras.putString("stats", statsJSON.toString());
        }
        // Card types from the latest response are passed on, so they are only sent once a response
        // has arrived.
        if(cardTypes != null) {
            extras.putString("cardTypes", cardTypes.toString());
        }
        intent.putExtras(extras);
        startActivityForResult(intent, 1);
    }

    private void askReuseFilters() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddPlayerActivity.this);
        builder.setTitle("Reuse filter");
        builder.setMessage("Do you want to reuse your previous selection of filters?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startFilterActivity();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing No clears every filter array before the filter screen opens, so it
                // starts empty.
                baseJSON = personalJSON = statsJSON = filterJSON = new JSONArray();
                startFilterActivity();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // Cleared as soon as the dialog is shown, so only the first use of the filter item asks;
        // later uses open the filter screen directly.
        askReuseFilters = false;
    }

    private boolean checkFiltersSet(JSONArray filters) {
        if(filters != null) {
            try {
                for(int i = 0; i < filters.length(); i++) {
                    JSONObject filter = filters.getJSONObject(i);
                    // A filter counts as set if it has a min or max key or a position above 0; for
                    // example, [{"position":0},{"max":90}] returns true at the second entry. An
                    // entry with no min, no max and no numeric position makes getInt throw, which
                    // ends the scan and returns false.
                    if(filter.has("min") || filter.has("max") || filter.getInt("position") > 0) {
                        return true;
                    }
                }
            } catch(Exception e) {
                Log.e("Error searching filters", e.toString());
            }
        }
        return false;
    }

}
