/*
 * Opens one pack for the pack id passed in the intent. onCreate sends the id, the fifa version, a
 * timestamp and a token to the pack endpoint, and setData receives the drawn players and the price
 * ranges for each platform. addPlayer turns each non-empty player object into a card view and
 * places it into one of twelve fixed holders on a timer. Each card is posted 200 ms after the
 * previous one, so the cards fade in one by one. The players list is filled in call order and read
 * by CardClickListener to open the tapped player's page. The new-pack button relaunches this
 * activity with the same pack id, and the share action builds a link from fifa, pack id and the
 * server's seed.
 */
package com.elneno.elneno;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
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
import com.elneno.elneno.Adapters.NavigationDrawerListAdapter;
import com.elneno.elneno.Listeners.NavigationDrawerClickListener;
import com.elneno.elneno.Server.Authentication;
import com.elneno.elneno.Server.ServerCallback;
import com.elneno.elneno.Server.ServerConnection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackOpenerActivity extends AppCompatActivity implements ServerCallback {

	private ServerConnection serverConnection;
	/**
	 * Seventeen percent of the screen height in pixels; rating and position text sizes are
	 * fractions of it. For example, a height of 1920 gives 326.4, so rating text is 32.64 px and
	 * position text 29.376 px.
	 */
	private float textSizeBase;
	private int fifa;
	private String packURL = "https://api.cardapp.example/newapi.php/players/pack";
	private JSONArray playersObject;
	private TextView xboxPrices;
	private TextView psPrices;
	private TextView pcPrices;
	/**
	 * Set from each pack reply and used only to build the share link.
	 */
	private int seed;
	/**
	 * Player ids in the order addPlayer was called; CardClickListener looks one up with the holder
	 * index it was given.
	 */
	private ArrayList<Integer> players = new ArrayList<>();
	/**
	 * One holder per pack slot; setData reads the first twelve entries of the players array to
	 * match.
	 */
	private FrameLayout[] cardHolders = new FrameLayout[12];
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private Button newPackButton;
	/**
	 * Read from the required "pack_id" extra, sent to the server, and reused for the new-pack
	 * relaunch and the share link.
	 */
	private int packId = 0;
	private NavigationDrawerListAdapter drawerListAdapter;
	/**
	 * Milliseconds until the next card appears. It grows by 200 per added card, so the first card
	 * waits 0 ms, the second 200 ms, and the twelfth 2200 ms.
	 */
	private int totalDelay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pack_opener);

		fifa = GlobalFunctions.getFifaVersion(this);
		initActionBar();

		// getExtras() is used without a null check, so this activity must be launched with a
		// "pack_id" extra.
		packId = getIntent().getExtras().getInt("pack_id");

		xboxPrices = (TextView) findViewById(R.id.price_range_xbox);
		psPrices = (TextView) findViewById(R.id.price_range_playstation);
		pcPrices = (TextView) findViewById(R.id.price_range_pc);

		newPackButton = (Button) findViewById(R.id.newPack);
		newPackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing this instance and starting a new one with the same id makes the new
				// instance run onCreate again and request a fresh pack.
				Bundle extras = new Bundle();
				extras.putInt("pack_id", packId);
				GlobalFunctions.loadActivity(PackOpenerActivity.this, PackOpenerActivity.class, extras, false);
				finish();
			}
		});

		imageLoader = ImageLoader.getInstance();
		// Sets up the shared loader with default settings before addPlayer requests any card
		// image.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		displayOptions = GlobalFunctions.getDisplayImageOptions();

		cardHolders[0] = (FrameLayout) findViewById(R.id.card_holder1);
		cardHolders[1] = (FrameLayout) findViewById(R.id.card_holder2);
		cardHolders[2] = (FrameLayout) findViewById(R.id.card_holder3);
		cardHolders[3] = (FrameLayout) findViewById(R.id.card_holder4);
		cardHolders[4] = (FrameLayout) findViewById(R.id.card_holder5);
		cardHolders[5] = (FrameLayout) findViewById(R.id.card_holder6);
		cardHolders[6] = (FrameLayout) findViewById(R.id.card_holder7);
		cardHolders[7] = (FrameLayout) findViewById(R.id.card_holder8);
		cardHolders[8] = (FrameLayout) findViewById(R.id.card_holder9);
		cardHolders[9] = (FrameLayout) findViewById(R.id.card_holder10);
		cardHolders[10] = (FrameLayout) findViewById(R.id.card_holder11);
		cardHolders[11] = (FrameLayout) findViewById(R.id.card_holder12);

		// Each holder's first child is an ImageView that shows the empty-slot background; version
		// 16 gets one image and every other version gets the other.
		if (fifa == 16) {
			for (int i = 0; i < cardHolders.length; i++) {
				((ImageView) cardHolders[i].getChildAt(0)).setImageResource(R.drawable.builder_bg16);
			}
		} else {
			for (int i = 0; i < cardHolders.length; i++) {
				((ImageView) cardHolders[i].getChildAt(0)).setImageResource(R.drawable.builder_bg17);
			}
		}

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int height = size.y;
		textSizeBase = height * 0.17f;

		serverConnection = new ServerConnection(this, this);
		// The reply arrives in setData; until then the holders show only their backgrounds.
		serverConnection.getData(packURL, getPackParameters(), true);
	}

	/**
	 * id is the holder index the card goes into and totalCards is the last index; the new-pack
	 * button is enabled when the card for that index is shown. Parsing stops at the first missing
	 * key, the fields not yet read keep their 0 or empty defaults, and the card is still built.
	 */
	public void addPlayer(JSONObject playerObject, final int id, final int totalCards) {
		String cardColor = "";
		int rare = 0;
		int textColor = 0, league = 0, nation = 0, rating = 0, clubId = 0, playerId = 0;
		String positionString = "", playerImage = "";
		try {
			JSONObject clubObject = playerObject.getJSONObject("cln");
			playerObject.getInt("base_id");
			playerId = playerObject.getInt("player_id");
			clubId = clubObject.getInt("club_id");
			league = clubObject.getInt("league_id");
			nation = clubObject.getInt("nation_id");
			playerImage = playerObject.getString("playerimage_url");
			rating = playerObject.getInt("rating");
			positionString = playerObject.getString("position");
			textColor = Color.parseColor(playerObject.getString("text_color"));
			cardColor = playerObject.getString("color");
			rare = playerObject.getInt("rare");
		} catch (Exception ex) {
			Log.e("Error parsing card data", ex.toString());
		}

		// Added even when parsing failed, in which case the id is 0.
		players.add(playerId);
		final View cardLayout = GlobalFunctions.getCardLayout(this, fifa);
		ImageView background = (ImageView) cardLayout.findViewById(R.id.card_background);
		ImageView avatar = (ImageView) cardLayout.findViewById(R.id.player_avatar);
		ImageView clubBadge = (ImageView) cardLayout.findViewById(R.id.club_badge);
		ImageView leagueBadge = null;
		// The league badge is looked up only for versions above 24; leagueBadge otherwise stays
		// null and is used only under the same check below.
		if (fifa > 24) {
			leagueBadge = (ImageView) cardLayout.findViewById(R.id.league_badge);
		}
		ImageView flag = (ImageView) cardLayout.findViewById(R.id.nation_flag);
		ImageView loyal = (ImageView) cardLayout.findViewById(R.id.loyal);
		loyal.setVisibility(View.GONE);

		TextView ratingText = (TextView) cardLayout.findViewById(R.id.rating);
		TextView positionText = (TextView) cardLayout.findViewById(R.id.position);
		View chem = cardLayout.findViewById(R.id.chem);

		ratingText.setText(rating + "");
		positionText.setText(positionString);

		ratingText.setTextColor(textColor);
		positionText.setTextColor(textColor);
		// chem is cast to TextView only for versions below 23.
		if (fifa < 23) {
			((TextView)chem).setTextColor(textColor);
		}

		ratingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBase * 0.1f);
		positionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBase * 0.09f);
		if (fifa < 23) {
			((TextView)chem).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBase * 0.09f);
		}

		imageLoader.displayImage(playerImage, avatar, displayOptions);
		// The background file name joins the colour and rarity; for example, colour "gold" with
		// rare 1 gives gold1.png under the version's folder.
		imageLoader.displayImage("https://static.cardapp.example/assets/images/fut" + fifa + "/cards/small/" + cardColor + rare + ".png?25", background, displayOptions);
		// Flags and club badges load from the app's bundled assets by id.
		imageLoader.displayImage("assets://flags/" + nation + ".jpg", flag, displayOptions);
		imageLoader.displayImage("assets://clubbadges/" + clubId + ".png", clubBadge, displayOptions);
		if (fifa > 24) {
			imageLoader.displayImage("assets://leaguebadges/" + league + ".png", leagueBadge, displayOptions);
		}
		// A newly generated id gives each card view its own id.
		cardLayout.setId(GlobalFunctions.generateViewId());
		cardLayout.setOnClickListener(new CardClickListener(players.size() - 1));

		Handler handler = new Handler();
		// The Runnable captures this card and its index. It is posted with the current totalDelay,
		// and the delay is raised only afterwards, which staggers the fade-ins.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cardHolders[id].addView(cardLayout);
				AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
				fadeIn.setDuration(500);
				fadeIn.setRepeatCount(0);
				fadeIn.setRepeatMode(AlphaAnimation.REVERSE);
				cardLayout.startAnimation(fadeIn);
				if (id == totalCards) {
					newPackButton.setEnabled(true);
				}
			}
		}, totalDelay);
		totalDelay += 200;
	}

	@Override
	public void setData(JSONObject response) {
		try {
			playersObject = response.getJSONArray("players");
			JSONObject psPrice = response.getJSONObject("price_ps");
			JSONObject xboxPrice = response.getJSONObject("price_xbox");
			JSONObject pcPrice = response.getJSONObject("price_pc");
			seed = response.getInt("seed");
			View wrapper = findViewById(R.id.price_wrapper);
			// Prices are compared as strings. The price block is made invisible, though it still
			// takes up space, only when all three platforms report "0" as their max price.
			if (psPrice.getString("max_price").equals("0") && xboxPrice.getString("max_price").equals("0") && pcPrice.getString("max_price").equals("0")) {
				wrapper.setVisibility(View.INVISIBLE);
			} else {
				wrapper.setVisibility(View.VISIBLE);
				psPrices.setText(psPrice.getString("min_price") + " - " + psPrice.getString("max_price"));
				xboxPrices.setText(xboxPrice.getString("min_price") + " - " + xboxPrice.getString("max_price"));
				pcPrices.setText(pcPrice.getString("min_price") + " - " + pcPrice.getString("max_price"));
			}
			for (int i = 0; i < cardHolders.length; i++) {
				JSONObject playerObject = playersObject.getJSONObject(i);
				// An object with one key or none is treated as an empty slot and its holder is
				// left blank; such slots do not advance totalDelay.
				if (playerObject.length() > 1) {
					// Passes cardHolders.length − 1, that is 11, as the last index.
					addPlayer(playerObject, i, cardHolders.length - 1);
				}
			}
		} catch (Exception ex) {
			Log.e("Error parsing pack", ex.toString());
		}
	}

	public JSONObject getPackParameters() {
		JSONObject jsonParam = new JSONObject();
		try {
			// The token is computed from the same timestamp that is sent as "sent".
			String timestamp = Authentication.getTimeStamp();
			String token = Authentication.getToken(timestamp);
			jsonParam.put("token", token);
			jsonParam.put("pack_id", packId);
			jsonParam.put("fifa", fifa);
			jsonParam.put("sent", timestamp);
		} catch (Exception e) {
			Log.e("JSON ERROR", e.toString());
		}

		return jsonParam;
	}

	@Override
	public void onResume() {
		super.onResume();
		// drawerListAdapter is created in initActionBar during onCreate, which always runs before
		// onResume, so it is set here.
		drawerListAdapter.notifyDataSetChanged();
	}

	private void initActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.back_material));
		ListView navigationList = (ListView) findViewById(R.id.drawerList);
		drawerListAdapter = new NavigationDrawerListAdapter(this, -1);
		navigationList.setAdapter(drawerListAdapter);
		// The same adapter instance is given to the click listener that handles drawer taps.
		navigationList.setOnItemClickListener(new NavigationDrawerClickListener(this, drawerListAdapter));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_pack_opener, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_share:
				// Built from fifa, packId and the seed of the latest reply; before a reply
				// arrives, seed is still 0.
				String shareBody = "http://cardapp.example/pack/" + fifa + "/" + packId + "/" + seed;
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this pack I opened on the CardApp.example app!");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share squad"));
				return true;
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private class CardClickListener implements View.OnClickListener {

		int id;

		public CardClickListener(int id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			Bundle extras = new Bundle();
			// id is the position in players of the card's player, captured in addPlayer.
			extras.putInt("playerID", players.get(id));
			GlobalFunctions.loadActivity(PackOpenerActivity.this, PlayerActivity.class, extras, false);
		}
	}
}
