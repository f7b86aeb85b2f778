/*
 * Compares up to three player cards side by side. A three-slot list of player IDs, with 0 for an
 * empty slot, starts with the intent's player in slot 0, and the player picker opens at once for
 * slot 1. Each pick or removal updates the chosen slot and posts all three IDs to the compare
 * endpoint. The server reply arrives in setData, which fills the stats list and redraws each
 * slot's card. selectedHolderID links a holder or card click to the slot that onActivityResult
 * fills, and resIDs tracks each slot's card view so it can be replaced or removed.
 */
package com.elneno.elneno;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elneno.elneno.Adapters.CompareListAdapter;
import com.elneno.elneno.Adapters.NavigationDrawerListAdapter;
import com.elneno.elneno.Listeners.NavigationDrawerClickListener;
import com.elneno.elneno.Server.Authentication;
import com.elneno.elneno.Server.ServerCallback;
import com.elneno.elneno.Server.ServerConnection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompareActivity extends AppCompatActivity implements ServerCallback {

    private NavigationDrawerListAdapter drawerListAdapter;

    private ListView listView;

    private FrameLayout[] cardHolders;
    /**
     * View ID of the card currently added to each holder, or 0 when the slot shows no card; it is
     * used to find the old card and remove it before a new one goes in.
     */
    private int resIDs[] = new int[3];
    /**
     * Player ID per slot, indexed like cardHolders; 0 marks an empty slot and is sent as-is to the
     * server.
     */
    private ArrayList<Integer> players;
    /**
     * Slot that the next picker result is written into; it starts at 1 so the picker opened from
     * onCreate fills the second holder.
     */
    private int selectedHolderID;

    private ServerConnection serverConnection;
    private String compareURL;
    private CompareListAdapter compareListAdapter;
    private int fifa;
    private float textSizeBase;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare);

        fifa = GlobalFunctions.getFifaVersion(this);
        compareURL = "https://api.cardhub.example/newapi.php/players/getComparePlayers";
        selectedHolderID = 1;
        players = new ArrayList<Integer>();

        // This must run in onCreate, because onResume, which runs afterwards, calls
        // notifyDataSetChanged on the drawer adapter that it creates.
        initActionBar();

        listView = findViewById(R.id.list_view);
        compareListAdapter = new CompareListAdapter(this);
        listView.setAdapter(compareListAdapter);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        displayOptions = GlobalFunctions.getDisplayImageOptions();

        // All three positions are filled here because later code only calls set on them, and
        // setData reads three entries; a missing "player_id" extra leaves slot 0 empty (0).
        players.add(0, getIntent().getIntExtra("player_id", 0));
        players.add(1, 0);
        players.add(2, 0);

        cardHolders = new FrameLayout[3];
        cardHolders[0] = findViewById(R.id.card_holder1);
        cardHolders[1] = findViewById(R.id.card_holder2);
        cardHolders[2] = findViewById(R.id.card_holder3);

        int i;
        // Only FIFA 16 gets the 16 background; every other version uses the 17 one. Each holder's
        // first child must be an ImageView for the cast to work.
        if(fifa == 16) {
            for(i = 0; i < cardHolders.length; i++)
                ((ImageView) cardHolders[i].getChildAt(0)).setImageResource(R.drawable.builder_bg16);
        }

        else {
            for(i = 0; i < cardHolders.length; i++)
                ((ImageView) cardHolders[i].getChildAt(0)).setImageResource(R.drawable.builder_bg17);
        }

        cardHolders[0].setOnClickListener(new HolderOnClickListener(0));
        cardHolders[1].setOnClickListener(new HolderOnClickListener(1));
        cardHolders[2].setOnClickListener(new HolderOnClickListener(2));

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Card text scales with screen height, for example 1920 px gives 326.4, so rating text is
        // about 32.6 px and position text about 29.4 px.
        textSizeBase = size.y * 0.17f;

        Intent intent = new Intent(CompareActivity.this, AddPlayerActivity.class);
        intent.putExtra("title", "Compare to...");
        // Request code 1 is shared by every picker launch; the result lands in slot
        // selectedHolderID, which is 1 at this point.
        startActivityForResult(intent, 1);

        GlobalFunctions.loadAds(this);

        serverConnection = new ServerConnection(this, this);
    }

    /**
     * Fills the list and cards for three slots from the reply's "players" array. An entry with
     * more than one key counts as a filled slot: its card stats go in at offset 0 and its in-game
     * stats at offset 12, then its card is drawn. A smaller entry removes that slot's card view
     * instead. Fewer than three entries throws an exception, which is caught and logged, leaving
     * the earlier slots updated.
     */
    @Override
    public void setData(JSONObject result) {
        compareListAdapter.clear();
        try {
            JSONArray tmp = result.getJSONArray("players");
            for(int i = 0; i < 3; i++) {
                JSONObject player = tmp.getJSONObject(i);
                if(player.length() > 1) {
                    compareListAdapter.setInGameStats(player.getJSONObject("card_stats"), i, 0);
                    compareListAdapter.setInGameStats(player.getJSONObject("in_game_stats"), i, 12);
                    addPlayer(player, i);
                }

                else if(resIDs[i] > 0) {
                    cardHolders[i].removeView(cardHolders[i].findViewById(resIDs[i]));
                }

            }

            // The adapter is notified once, after all three slots have been processed.
            compareListAdapter.notifyDataSetChanged();
        }

        catch(Exception e) {
            Log.e("Error parsing compare", e.toString());
        }
    }

    /**
     * Builds the card for slot i from the reply entry. If a field fails to parse, the fields after
     * it keep their defaults (0 or empty string), so the card still appears with partial data. For
     * example, text colour 0 is fully transparent.
     */
    public void addPlayer(JSONObject player, int i) {
        int clubID = 0, nationID = 0, leagueID = 0, rating = 0, textColor = 0, rare = 0;
        String position = "", color = "", playerImage = "";

        try {
            JSONObject club = player.getJSONObject("cln");
            clubID = club.getInt("club_id");
            leagueID = club.getInt("league_id");
            nationID = club.getInt("nation_id");

            playerImage = player.getString("playerimage_url");
            rating = player.getInt("rating");
            position = player.getString("position");
            textColor = Color.parseColor(player.getString("text_color"));

            color = player.getString("color");
            rare = player.getInt("rare");

        }

        catch(Exception e) {
            Log.e("Error parsing card", e.toString());
        }

        View card = GlobalFunctions.getCardLayout(this, fifa);

        ImageView cardBackground = (ImageView) card.findViewById(R.id.card_background);
        ImageView playerAvatar = card.findViewById(R.id.player_avatar);
        ImageView clubBadge = card.findViewById(R.id.club_badge);
        ImageView leagueBadge = null;
        // The league badge only exists for versions above 24; elsewhere leagueBadge stays null,
        // and the same condition guards its use further down.
        if(fifa > 24) {
            leagueBadge = card.findViewById(R.id.league_badge);
        }

        ImageView nationFlag = card.findViewById(R.id.nation_flag);
        ImageView loyal = card.findViewById(R.id.loyal);
        loyal.setVisibility(View.GONE);

        TextView cardRating = (TextView) card.findViewById(R.id.rating);
        TextView cardPos = (TextView) card.findViewById(R.id.position);
        cardRating.setText(rating + "");
        cardPos.setText(position);

        cardRating.setTextColor(textColor);
        cardPos.setTextColor(textColor);

        cardRating.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBase * 0.1f);
        cardPos.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBase * 0.09f);

        imageLoader.displayImage(playerImage, playerAvatar, displayOptions);

        // The background file name joins colour and rarity, for example fifa 17, colour "gold",
        // rare 1 gives .../fut17/cards/small/gold1.png.
        imageLoader.displayImage("https://static.cardhub.example/assets/images/fut" + fifa + "/cards/small/" +
                color + rare + ".png", cardBackground, displayOptions);

        imageLoader.displayImage("assets://flags/" + nationID + ".jpg", nationFlag, displayOptions);

        imageLoader.displayImage("assets://clubbadges/" + clubID + ".png", clubBadge, displayOptions);

        if(fifa > 24) {
            imageLoader.displayImage("assets://leaguebadges/" + leagueID + ".png", leagueBadge, displayOptions);
        }

        // The slot's previous card is removed first so the holder never stacks two cards.
        if(resIDs[i] > 0) {
            cardHolders[i].removeView(findViewById(resIDs[i]));
        }

        // A fresh ID for each card, stored in resIDs so a later replace or remove can find this
        // view.
        int id = GlobalFunctions.generateViewId();
        resIDs[i] = id;
        card.setId(id);
        card.setOnClickListener(new CardClickListener(i));
        cardHolders[i].addView(card);
    }

    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first
        drawerListAdapter.notifyDataSetChanged();
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.back_material));

        ListView drawerList = (ListView) findViewById(R.id.drawerList);
        drawerListAdapter = new NavigationDrawerListAdapter(this, -1);
        drawerList.setAdapter(drawerListAdapter);
        drawerList.setOnItemClickListener(new NavigationDrawerClickListener(this, drawerListAdapter));
    }

    /**
     * Builds the compare request body. The timestamp is sent as "sent" and also used to derive the
     * token. The body carries the version, all three slot IDs including zeros, and a composure
     * flag. A failure is logged, and the partly filled object is still returned.
     */
    public JSONObject getSearchParameters() {
        JSONObject json = new JSONObject();

        try {
            String sent = Authentication.getTimeStamp();
            json.put("token", Authentication.getToken(sent));
            json.put("fifa", fifa);
            json.put("sent", sent);

            // For example, slots 1234, 0, 0 become [1234,0,0]; the server replies per slot in that
            // order.
            JSONArray array = new JSONArray(players);
            json.put("players", array);

            json.put("include_composure", true);
        }

        catch(Exception e) {
            Log.e("JSON ERROR", e.toString());
        }

        return json;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or any other request code leaves the slots unchanged. A missing
        // "playerID" extra stores 0, which empties the slot.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            players.set(selectedHolderID, data.getIntExtra("playerID", 0));
            serverConnection.getData(compareURL, getSearchParameters(), true);
        }
    }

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

    /**
     * Handles a click on a slot that already shows a card. It marks the slot as selected before
     * the menu opens, so a "Change player" result is written into this slot.
     */
    private class CardClickListener implements View.OnClickListener {

        int id;

        public CardClickListener(int id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            selectedHolderID = id;

            // The menu positions 0, 1 and 2 map to these labels, and onItemClick switches on that
            // position.
            final String[] objects = {"Player profile", "Change player", "Remove player"};

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(CompareActivity.this);
            LayoutInflater layoutInflaterAndroid = getLayoutInflater();
            View mView = layoutInflaterAndroid.inflate(R.layout.builder_player_menu, null);
            builder.setView(mView);
            builder.setTitle("Options");

            ListView list = (ListView) mView.findViewById(R.id.list_view);
            list.setAdapter(new ArrayAdapter(CompareActivity.this, android.R.layout.simple_list_item_1, objects));

            final AlertDialog alert = builder.create();
            alert.show();

            final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (position == 0) {
                        //open player profile
                        Bundle bundle = new Bundle();
                        // CardClickListener.this.id is needed because the onItemClick parameter
                        // named id hides the listener's slot field.
                        bundle.putInt("playerID", players.get(CardClickListener.this.id));
                        GlobalFunctions.loadActivity(CompareActivity.this, PlayerActivity.class, bundle, false);
                    } else if (position == 1) {
                        //pick a different player
                        Intent intent = new Intent(CompareActivity.this, AddPlayerActivity.class);
                        startActivityForResult(intent, 1);
                    } else if (position == 2) {
                        //remove card
                        cardHolders[CardClickListener.this.id].removeView(findViewById(resIDs[CardClickListener.this.id]));
                        resIDs[CardClickListener.this.id] = 0;
                        players.set(CardClickListener.this.id, 0);

                        serverConnection.getData(compareURL, getSearchParameters(), true);
                    }

                    // The menu closes after any choice, including ones that start another
                    // activity.
                    alert.dismiss();
                }
            };

            list.setOnItemClickListener(listener);
        }
    }

    /**
     * Handles a click on a holder and opens the picker, whose result is stored in this holder's
     * slot through selectedHolderID.
     */
    private class HolderOnClickListener implements View.OnClickListener {

        int id;

        public HolderOnClickListener(int id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            selectedHolderID = id;
            Intent intent = new Intent(CompareActivity.this, AddPlayerActivity.class);
            startActivityForResult(intent, 1);
        }

    }
}
