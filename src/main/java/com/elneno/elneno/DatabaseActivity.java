package com.elneno.elneno;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.elneno.elneno.Adapters.NavigationDrawerListAdapter;
import com.elneno.elneno.Adapters.PlayerListAdapter;
import com.elneno.elneno.Database.EndlessScrollListener;
import com.elneno.elneno.Server.Authentication;
import com.elneno.elneno.Server.ServerCallback;
import com.elneno.elneno.Server.ServerConnection;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The player database, the app's first screen: a name search with filters, 25 players a page, more
 * pages on scroll. A tapped player opens PlayerActivity.
 */
public class DatabaseActivity extends AppCompatActivity implements ServerCallback {
    private PlayerListAdapter listAdapter;
    private Button clearButton;
    public ListView playerList;
    public LinearLayout loading;
    EndlessScrollListener endlessScrollListener;
    public Timer timer = new Timer();
    private final long DELAY = 250; // in ms
    private String searchQuery = ""; // search query
    private int fifa; // fifa version
    private boolean showDialog = false; // if we want to show loading dialog box
    public boolean loadedAll = false; // if all players have been loaded
    public int page = 0; // current result page
    private int total_results = 0; // total amount of players returned from the search
    private int PER_PAGE = 25; //the amount of entries to get each time
    private ArrayList<Integer> playerIDs = new ArrayList<>();

    private ServerConnection serverConnection;
    public String url = "https://api.squadbuilder.example/newapi.php/players/getPlayers";
    private NavigationDrawerListAdapter drawerListAdapter;

    // search parameters player
    private EditText playerSearch;
    private JSONArray filterJSON;
    private JSONArray baseJSON;
    private JSONArray personalJSON;
    private JSONArray statsJSON;
    private JSONArray cardTypes;
    private JSONArray playStyles;
    private JSONArray roles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);

        fifa = GlobalFunctions.getFifaVersion(this);

        playerSearch = (EditText) findViewById(R.id.player_search);
        clearButton = (Button) findViewById(R.id.clear_button);
        playerList = (ListView) findViewById(R.id.player_list);
        loading = (LinearLayout) findViewById(R.id.loading);

        initActionBar();

        // a personal filter handed in (from a player's nation, club or league) narrows the first search
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("personal") != null) {
            try {
                personalJSON = new JSONArray(extras.getString("personal"));
                filterJSON = GlobalFunctions.concatArray(baseJSON, personalJSON, statsJSON);
            } catch (Exception e) {
                Log.e("Error parsing filters", e.toString());
            }
        }

        listAdapter = new PlayerListAdapter(this);
        playerList.setAdapter(listAdapter);
        playerList.setEmptyView(findViewById(R.id.empty));

        endlessScrollListener = new EndlessScrollListener(this);
        playerList.setOnScrollListener(endlessScrollListener);

        setSearchTypeListener();
        playerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("playerID", playerIDs.get(position));
                GlobalFunctions.loadActivity(DatabaseActivity.this, PlayerActivity.class, bundle, false);
            }
        });

        serverConnection = new ServerConnection(this, this);
        serverConnection.getData(url, getSearchParameters(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        drawerListAdapter.notifyDataSetChanged();
    }

    private void setSearchTypeListener() {
        // when text changes, search after DELAY without further typing
        playerSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (timer != null) {
                    timer.cancel();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!endlessScrollListener.loading) {
                    final Handler handler = new Handler();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        page = 0;
                                        searchQuery = playerSearch.getText().toString();
                                        serverConnection.getData(url, getSearchParameters(), showDialog);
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
                playerSearch.setText("");
                showDialog = true;
            }
        });
    }

    public JSONObject getSearchParameters() {
        JSONObject parameters = new JSONObject();
        try {
            if (searchQuery.length() > 0) {
                parameters.put("name", searchQuery);
            }
            String time = Authentication.getTimeStamp();
            parameters.put("token", Authentication.getToken(time));
            parameters.put("fifa", fifa);
            parameters.put("worldcup", false);
            parameters.put("sent", time);
            parameters.put("start", page * PER_PAGE);
            parameters.put("filters", filterJSON);
        } catch (Exception e) {
            Log.e("JSON ERROR", e.toString());
        }

        return parameters;
    }

    @Override
    public void setData(JSONObject response) {
        // a further page is appended, a new search replaces the list
        if (!endlessScrollListener.loading) {
            listAdapter.clear();
            playerIDs.clear();
        }
        try {
            JSONArray data = response.getJSONArray("players");
            for (int i = 0; i < data.length(); i++) {
                listAdapter.addItem(data.getJSONObject(i));
                playerIDs.add(data.getJSONObject(i).getInt("player_id"));
            }
            total_results = response.getInt("total_results");
            cardTypes = response.getJSONArray("card_types");
            playStyles = response.getJSONArray("playstyles");
            roles = response.getJSONArray("roles");
        } catch (Exception e) {
            Log.e("PARSING PLAYER LIST", e.toString());
        }

        loadedAll = ((page + 1) * PER_PAGE) >= total_results;
        listAdapter.notifyDataSetChanged();

        if (!endlessScrollListener.loading) {
            playerList.setSelectionAfterHeaderView();
        }
        endlessScrollListener.loading = false;
    }

    private void initActionBar() {
        drawerListAdapter = GlobalFunctions.initDrawer(this, 0);
    }

    private void startFilterActivity() {
        Intent intent = new Intent(DatabaseActivity.this, FilterActivity.class);
        Bundle extras = new Bundle();
        if (baseJSON != null) extras.putString("base", baseJSON.toString());
        if (personalJSON != null) extras.putString("personal", personalJSON.toString());
        if (statsJSON != null) extras.putString("stats", statsJSON.toString());
        if (cardTypes != null) extras.putString("cardTypes", cardTypes.toString());
        if (playStyles != null) extras.putString("playStyles", playStyles.toString());
        if (roles != null) extras.putString("roles", roles.toString());
        intent.putExtras(extras);
        startActivityForResult(intent, 1);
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
        // Request code 1 is the FilterActivity started in startFilterActivity.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            page = 0;
            Bundle extras = data.getExtras();
            try {
                baseJSON = new JSONArray(extras.getString("base"));
                personalJSON = new JSONArray(extras.getString("personal"));
                statsJSON = new JSONArray(extras.getString("stats"));
                filterJSON = GlobalFunctions.concatArray(baseJSON, personalJSON, statsJSON);
            } catch (Exception e) {
                Log.e("Error retrieving filter", e.toString());
            }
            searchQuery = playerSearch.getText().toString();
            serverConnection.getData(url, getSearchParameters(), true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_database, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            if (!endlessScrollListener.loading) {
                startFilterActivity();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
