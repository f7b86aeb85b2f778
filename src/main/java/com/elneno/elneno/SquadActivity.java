/*
 * Shows one saved squad that is fetched from the server. onCreate reads the squad id, sets up the
 * toolbar, drawers and image loader, then sends the request; the reply arrives through setData.
 * setData builds the formation and bench holders and fills in the rating, prices and chemistry
 * state. It then parses each player on a worker thread and posts the card building back to the
 * main looper. Work that needs laid-out views (bench sizing and, before version 23, chemistry
 * lines) waits for onWindowFocusChanged, driven by the shared drawn, first and storedLines state.
 */
package com.elneno.elneno;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elneno.elneno.Adapters.NavigationDrawerListAdapter;
import com.elneno.elneno.Listeners.NavigationDrawerClickListener;
import com.elneno.elneno.Server.Authentication;
import com.elneno.elneno.Server.ServerCallback;
import com.elneno.elneno.Server.ServerConnection;
import com.elneno.elneno.SquadBuilder.CardHolder;
import com.elneno.elneno.Views.DrawView;
import com.elneno.elneno.Views.WrappingSlidingDrawer;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ServerCallback so it can be handed to ServerConnection as the receiver; setData is
 * the override that consumes the squad JSON.
 */
public class SquadActivity extends AppCompatActivity implements ServerCallback {

	/**
	 * Indices 0-10 are the starting spots from the formation layout, 11-17 are "SUB" and 18-22 are
	 * "RES", matching the view ids spot1 to spot23.
	 */
	private int NUM_CARDS = 23;
	/**
	 * Indexed by the server's spot_id minus one, so spot_id 1 maps to cardHolders[0].
	 */
	private CardHolder[] cardHolders = new CardHolder[NUM_CARDS];
	/**
	 * Created in initSubs; loadManagerCard adds its card to this holder, so initSubs must run
	 * before any manager card is posted.
	 */
	private CardHolder managerHolder;

	/**
	 * Replaced by the server value in setData; it chooses both the layout resource and the
	 * position labels in initFormation.
	 */
	private String formation = "4-4-2";
	/**
	 * Starts true; setData and initFormation set it false so the next focus change may draw
	 * storedLines, and it returns to true only after lines are drawn.
	 */
	private boolean drawn = true;
	/**
	 * Bench sizing in onWindowFocusChanged runs once, and only after the formation layout exists.
	 */
	private boolean first = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_squad);

		// Read before any data arrives because getSquadParameters sends it; setData later
		// overwrites it with the squad's own version.
		fifa = GlobalFunctions.getFifaVersion(this);

		// The price drawer is shown only for the current version.
		if (fifa != GlobalFunctions.CURRENT_FIFA)
			findViewById(R.id.price_drawer).setVisibility(View.GONE);

		fabButton = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
		overlay = findViewById(R.id.overlay);

		inflater = getLayoutInflater();
		// The launching intent must carry an int extra "squadID"; it is sent in the request and
		// reused in share links and the edit bundle.
		squadID = getIntent().getExtras().getInt("squadID");

		//Get the screen height
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Base for every scaled text size, in pixels; a 1920 px tall screen gives 326.4, so a
		// rating text at 0.1 of it is 32.64 px.
		textSizeBase = size.y * 0.17f;

		// fabButton and overlay are assigned above because the drawer listeners set up here toggle
		// fabButton.
		initActionBar();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		displayOptions = GlobalFunctions.getDisplayImageOptions();

		// Every load without its own listener falls back to this one; a failed URI containing
		// "card" is replaced with the bundled default card for the current version.
		imageLoader.setDefaultLoadingListener(new SimpleImageLoadingListener() {

			@Override
			public void onLoadingFailed(String uri, View view, FailReason failReason) {
				Log.e("FAILED LOADING: ", uri);
				if (uri.contains("card")) imageLoader.displayImage("assets://cards/fifa" + fifa + "/default.png", (ImageView) view, displayOptions);
			}
		});

		// The reply is delivered to setData.
		new ServerConnection(this, this).getData(url, getSquadParameters(), true);
	}

	@Override
	public void setData(JSONObject data) {
		try {

			// squadinfo sets the version before the init calls below, because they pick layouts
			// and backgrounds per version.
			JSONObject squadInfo = data.getJSONObject("squadinfo");

			setTitle(squadInfo.getString("name"));
			formation = squadInfo.getString("formation");
			userID = squadInfo.getInt("user_id");
			draftMode = squadInfo.getInt("draft");
			fifa = squadInfo.getInt("fifa");

			// Must follow the userID assignment, since the edit button depends on ownership.
			initFloatingButton();
			initFormation();
			initSubs();

			JSONArray players = data.getJSONArray("players");

			JSONObject chemData = data.getJSONObject("chem");
			JSONObject spots = chemData.getJSONObject("spots");
			// Read only for version 23 and later; otherwise it stays null and the per-player check
			// is skipped.
			JSONArray wrongPositions = fifa < 23 ? null : chemData.getJSONArray("wrong_positions");

			// menu is null if the options menu has not been created yet; the chemistry title then
			// keeps its default.
			if (menu != null) menu.findItem(R.id.chemistry).setTitle("Chem: " + chemData.getInt("total"));

			final TextView rating = (TextView) findViewById(R.id.squad_rating);
			ImageView stars = (ImageView) findViewById(R.id.squad_rating_stars);
			// Drawable name is "star" plus the stars string without dots, so "4.5" resolves to
			// star45; getIdentifier returns 0 when no such drawable exists.
			int starID = getResources().getIdentifier(
				"star" + chemData.getString("stars").replace(".", ""),
				"drawable",
				getPackageName()
			);
			stars.setImageResource(starID);
			rating.setText(chemData.getString("rating"));

			// Before 23 the line data is kept for drawing after layout; from 23 on, the nation,
			// league and club arrays and the thresholds are kept for the chemistry overview
			// dialog.
			if (fifa < 23) storedLines = chemData.getJSONObject("lines");
			else {
				squadNations = chemData.getJSONArray("nations");
				squadLeagues = chemData.getJSONArray("leagues");
				squadClubs = chemData.getJSONArray("clubs");
				chemThresholds = chemData.getJSONObject("thresholds");
			}

			JSONObject psPrices = data.getJSONObject("prices_ps");
			JSONObject xboxPrices = data.getJSONObject("prices_xbox");
			JSONObject pcPrices = data.getJSONObject("prices_pc");

			TextView ps = (TextView) findViewById(R.id.price_range_playstation);
			TextView xbox = (TextView) findViewById(R.id.price_range_xbox);
			TextView pc = (TextView) findViewById(R.id.price_range_pc);
			ps.setText("PS: " + psPrices.getString("min_price") + " - " + psPrices.getString("max_price"));
			xbox.setText("Xbox: " + xboxPrices.getString("min_price") + " - " + xboxPrices.getString("max_price"));
			pc.setText("PC: " + pcPrices.getString("min_price") + " - " + pcPrices.getString("max_price"));

			// One thread per player entry plus one extra; the extra index, equal to
			// players.length(), handles the manager.
			final int NUM_CHILDREN = players.length() + 1;
			Thread[] threads = new Thread[NUM_CHILDREN];

			for (int i = 0; i < NUM_CHILDREN; i++) {
				final int playerIndex = i;

				threads[i] = new Thread() {

					@Override
					public void run() {
						try {
							// Threads only parse JSON; every view change is posted to the main
							// looper because views must be touched on the UI thread.
							if (playerIndex < players.length()) {
								final JSONObject playerInfo = players.getJSONObject(playerIndex);
								// An empty object marks an empty spot and produces no card.
								if (playerInfo.length() > 0) {
									// spot_id is 1-based; spot_id 12 becomes holder 11, the first
									// SUB spot.
									final int selectedHolderID = playerInfo.getInt("spot_id") - 1;
									final int playerID = playerInfo.getInt("player_id");
									final int baseID = playerInfo.getInt("base_id");
									final int clubID = playerInfo.getInt("club_id");
									final int leagueID = playerInfo.getInt("league_id");
									final int nationID = playerInfo.getInt("nation_id");
									final int loyal = playerInfo.getInt("loyal");
									final String playerPosition = playerInfo.getString("player_position");
									final String playerRating = playerInfo.getString("rating");
									final String cardColor = playerInfo.getString("color");
									final String rare = playerInfo.getString("rare");
									final int textColor = Color.parseColor(playerInfo.getString("text_color"));
									final int chemTextColor = Color.parseColor(playerInfo.getString("text_color_chemistry"));
									final String playerImageUrl = playerInfo.getString("playerimage_url");

									final int chemistry;
									// Chemistry comes from spots keyed by list position, so
									// playerIndex 0 reads key "1"; entries from index 11 on get
									// -1, which addPlayer treats as no chemistry to show.
									if (playerIndex < 11) chemistry = spots.getInt("" + (playerIndex + 1));
									else chemistry = -1;

									boolean wrongPos = false;
									// Wrong positions are matched against the 1-based list
									// position, not spot_id.
									if (fifa >= 23 && wrongPositions != null)
										for (int j = 0; j < wrongPositions.length(); j++)
											if (playerIndex + 1 == wrongPositions.getInt(j))
												wrongPos = true;
									final boolean wrongPosition = wrongPos;

									// Each card is built on the main thread through its own
									// Handler.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
 											addPlayer(playerID, baseID, clubID, leagueID, nationID, loyal, playerRating, playerPosition, rare, cardColor, textColor, chemTextColor, chemistry, selectedHolderID, playerImageUrl, wrongPosition);
										}
									});
								}
							}
							else {
								// The manager thread reads "manager" directly; an id of 0 means no
								// manager card is built.
								final JSONObject manager = data.getJSONObject("manager");
								if (manager != null) {
									if (manager.getInt("id") != 0) {
										final int managerBaseID = manager.getInt("base_id");
										final int managerNationID = manager.getInt("nation_id");
										final int managerValue = manager.getInt("value");
										final int managerRareLevel = manager.getInt("rare");
										final String managerLeague = data.getString("managerleague");
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												loadManagerCard(managerBaseID, managerNationID, managerValue, managerRareLevel, managerLeague);
											}
										});
									}
								}
							}
						} catch (Exception e) {
							Log.e("Err parsing playerdata", e.toString());
						}
					}
				};
				threads[i].start();
			}

			// join waits until every worker has finished parsing and posting; it does not wait for
			// the posted runnables to run.
			for (int i = 0; i < NUM_CHILDREN; i++) {
				threads[i].join();
			}

			// Lets the next window focus change draw storedLines.
			drawn = false;

		} catch (Exception e) {
			// A missing key anywhere above stops the rest of setData, leaving the views built so
			// far in place.
			Log.e("Error parsing squaddata", e.toString());
		}
	}

	/**
	 * Needs on-screen rectangles, so it only works after layout; onWindowFocusChanged is the
	 * caller.
	 */
	private void setLines(JSONObject data) {

		//Chemistry lines only exist before fifa 23
		if (fifa >= 23) return;

		LinearLayout drawViewHolder = (LinearLayout) findViewById(R.id.draw_view_holder);
		DrawView drawView = new DrawView(this);
		int numLines = 0;

		// Keys are assumed to be "1" to data.length(); for {"1":{"2":"#ff0000"}} one line runs
		// from spot1 to spot2 with that color.
		for (int i = 0; i < data.length(); i++) {
			FrameLayout holder = (FrameLayout) findViewById(getResources().getIdentifier("spot" + (i + 1), "id", getPackageName()));
			JSONObject linesData = data.optJSONObject("" + (i + 1));
			if (linesData != null) {
				Iterator<String> lines = linesData.keys();
				while (lines.hasNext()) {
					int targetSpot = Integer.parseInt(lines.next());
					FrameLayout targetHolder = (FrameLayout) findViewById(getResources().getIdentifier("spot" + targetSpot, "id", getPackageName()));

					Rect startRect = new Rect();
					holder.getGlobalVisibleRect(startRect);
					Rect endRect = new Rect();
					targetHolder.getGlobalVisibleRect(endRect);

					// Each line joins the horizontal centers of the two spots' top edges.
					drawView.addLine((float) ((startRect.left + startRect.right) / 2.0), startRect.top, (float) ((endRect.left + endRect.right) / 2.0), endRect.top);

					try {
						// The color index is numLines, which matches the order of addLine calls.
						drawView.setHexColor(numLines, linesData.getString("" + targetSpot));
					} catch (Exception e) {
						Log.e("Error parsing linecolor", e.toString());
					}

					numLines++;
				}
			}
		}

		// Replaces any earlier DrawView so lines are not stacked.
		drawViewHolder.removeAllViews();
		drawViewHolder.addView(drawView);

		drawView.invalidate();
	}

	private void initFormation() {
		LinearLayout holder = (LinearLayout) findViewById(R.id.formation_holder);
		holder.removeAllViews();
		// The layout name strips "-", spaces and parentheses, so "4-2-3-1 (2)" becomes
		// formation_42312.
		int formationID = getResources().getIdentifier("formation_" + formation.replace("-", "").replace(" ", "").replace("(", "").replace(")", ""), "layout", getPackageName());
		inflater.inflate(formationID, holder);

		// Expected to hold at least 11 labels, one per starting spot.
		String[] positions = GlobalFunctions.getPositions(formation, fifa);

		//InitHolders
		for (int p = 0; p < 11; p++) {
			FrameLayout spot = (FrameLayout) findViewById(getResources().getIdentifier("spot" + (p + 1), "id", getPackageName()));
			// Child 0 of each spot is the background ImageView; version 16 uses its own background
			// and all others use the 17 one.
			if (fifa == 16) ((ImageView) spot.getChildAt(0)).setImageResource(R.drawable.builder_bg16);
			else ((ImageView) spot.getChildAt(0)).setImageResource(R.drawable.builder_bg17);
			// The label becomes child 1; onWindowFocusChanged reads getChildAt(1) to resize it.
			TextView tv = new TextView(this);
			tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			tv.setGravity(Gravity.CENTER);
			tv.setText(positions[p]);
			spot.addView(tv);
			// Holders are recreated on each call, matching the freshly inflated layout.
			cardHolders[p] = new CardHolder(spot, positions[p]);
		}

		drawn = false;
	}

	private void initSubs() {
		//InitHolders
		for (int p = 11; p < NUM_CARDS; p++) {
			String position = "SUB";
			// p 11-17 gives seven SUB spots (spot12-spot18) and p 18-22 gives five RES spots
			// (spot19-spot23).
			if (p > 17) position = "RES";
			FrameLayout spot = (FrameLayout) findViewById(getResources().getIdentifier("spot" + (p + 1), "id", getPackageName()));
			if (fifa == 16) ((ImageView) spot.getChildAt(0)).setImageResource(R.drawable.builder_bg16);
			else ((ImageView) spot.getChildAt(0)).setImageResource(R.drawable.builder_bg17);
			TextView tv = new TextView(this);
			tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			tv.setGravity(Gravity.CENTER);
			tv.setText(position);
			spot.addView(tv);
			cardHolders[p] = new CardHolder(spot, position);
		}

		//InitManager
		FrameLayout spot = (FrameLayout) findViewById(R.id.spot_manager);
		if (fifa == 16) ((ImageView) spot.getChildAt(0)).setImageResource(R.drawable.manager_bg16);
		else ((ImageView) spot.getChildAt(0)).setImageResource(R.drawable.manager_bg17);
		// The manager spot gets no label text.
		managerHolder = new CardHolder(spot, "MANAGER");
	}

	/**
	 * Runs on the main thread from the manager worker's posted runnable.
	 */
	private void loadManagerCard(int baseID, int nationID, int managerRating, int rareLevel, String managerLeague) {
		View cardView = GlobalFunctions.getCardLayout(this, fifa);

		ImageView cardBackground = (ImageView) cardView.findViewById(R.id.card_background);
		ImageView playerAvatar = (ImageView) cardView.findViewById(R.id.player_avatar);
		ImageView nationFlag = (ImageView) cardView.findViewById(R.id.nation_flag);
		ImageView loyal = (ImageView) cardView.findViewById(R.id.loyal);

		// Managers show no loyalty icon, so it and its spacer are removed from the layout.
		loyal.setVisibility(View.GONE);
		cardView.findViewById(R.id.loyal_spacer).setVisibility(View.GONE);

		// Before 23 the chem TextView shows the league name; from 23 on a separate manager_league
		// view does.
		if (fifa < 23) {
			TextView chem = (TextView) cardView.findViewById(R.id.chem);
			chem.setTextColor(Color.DKGRAY);
			chem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBase * 0.09f);
			chem.setText(managerLeague);
		}
		else {
			TextView managerLeagueTv = (TextView) cardView.findViewById(R.id.manager_league);
			managerLeagueTv.setTextColor(Color.DKGRAY);
			managerLeagueTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBase * 0.09f);
			managerLeagueTv.setVisibility(View.VISIBLE);
			managerLeagueTv.setText(managerLeague);
		}

		imageLoader.displayImage("https://static.squadhub.example/assets/images/fut" + fifa + "/managers/" + baseID + ".png", playerAvatar, GlobalFunctions.getDisplayImageOptions());

		String cardType;
		// The value picks the card type: 80 is gold, 70 silver, 60 bronze, and the file is that
		// type plus the rare level, such as silver1.
		if (managerRating > 74) cardType = "gold";
		else if (managerRating > 64) cardType = "silver";
		else cardType = "bronze";

		imageLoader.displayImage("https://static.squadhub.example/assets/images/fut" + fifa + "/cards/small/" + cardType + rareLevel + ".png", cardBackground, displayOptions);

		//Set flag
		imageLoader.displayImage("assets://flags/" + nationID + ".jpg", nationFlag, displayOptions);

		// Each card gets a generated id before being added to its holder.
		cardView.setId(GlobalFunctions.generateViewId());
		managerHolder.getHolder().addView(cardView);
	}

	/**
	 * Called on the main thread from a posted runnable; holderID is 0-22 and chem is -1 for bench
	 * and reserve cards.
	 */
	public void addPlayer(final int pid, final int baseID, final int clubID, final int leagueID, final int nationID, final int loyal, String rating, String position, String rare, String color, int textColor, int chemTextColor, int chem, int holderID, String playerImageUrl, final boolean wrongPosition) {
		View cardView = GlobalFunctions.getCardLayout(this, fifa);

		ImageView cardBackground = (ImageView) cardView.findViewById(R.id.card_background);
		ImageView playerAvatar = (ImageView) cardView.findViewById(R.id.player_avatar);
		ImageView clubBadge = (ImageView) cardView.findViewById(R.id.club_badge);
		// The league badge is looked up only above version 24; it stays null otherwise and is used
		// only under the same test below.
		ImageView leagueBadge = fifa > 24 ? (ImageView) cardView.findViewById(R.id.league_badge) : null;
		ImageView nationFlag = (ImageView) cardView.findViewById(R.id.nation_flag);
		ImageView loyalIcon = (ImageView) cardView.findViewById(R.id.loyal);
		TextView ratingTv = (TextView) cardView.findViewById(R.id.rating);
		TextView positionTv = (TextView) cardView.findViewById(R.id.position);
		final View chemView = cardView.findViewById(R.id.chem);

		ratingTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBase * 0.1f);
		positionTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBase * 0.09f);

		// Before 23 chem is a TextView showing "CHE: n"; from 23 on it is an ImageView showing
		// chem-n.png, or chem-wrong.png when the player is out of position.
		if (fifa < 23) {
			((TextView) chemView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBase * 0.09f);
			if (chem >= 0) ((TextView) chemView).setText("CHE: " + chem);
			((TextView) chemView).setTextColor(chemTextColor);
		}
		else if (chem >= 0) imageLoader.displayImage("assets://chemistry/chem-" + (wrongPosition ? "wrong" : chem) + ".png", (ImageView) chemView, displayOptions);

		ratingTv.setText(rating);
		positionTv.setText(position);
		ratingTv.setTextColor(textColor);
		positionTv.setTextColor(textColor);

		imageLoader.displayImage(playerImageUrl, playerAvatar, displayOptions);
		// Only a loyal value of 1 shows loyal1; any other value shows loyal0.
		if (loyal == 1) {
			loyalIcon.setImageResource(R.drawable.loyal1);
		}
		else {
			loyalIcon.setImageResource(R.drawable.loyal0);
		}
		// The background file is color plus rare, for example "gold" and "1" give gold1.
		imageLoader.displayImage("https://static.squadhub.example/assets/images/fut" + fifa + "/cards/small/" + color + rare + ".png", cardBackground, displayOptions);
		imageLoader.displayImage("assets://clubbadges/" + clubID + ".png", clubBadge, displayOptions);

		if (fifa > 24) imageLoader.displayImage("assets://leaguebadges/" + leagueID + ".png", leagueBadge, displayOptions);

		imageLoader.displayImage("assets://flags/" + nationID + ".jpg", nationFlag, displayOptions);

		cardView.setId(GlobalFunctions.generateViewId());
		// The holder keeps the player's ids, position and loyalty alongside the card view.
		cardHolders[holderID].getHolder().addView(cardView);
		cardHolders[holderID].setPlayerID(pid);
		cardHolders[holderID].setPosition(position);
		cardHolders[holderID].setNationID(nationID);
		cardHolders[holderID].setLeagueID(leagueID);
		cardHolders[holderID].setClubID(clubID);
		cardHolders[holderID].setLoyalty(loyal);

		// Tapping a card opens PlayerActivity with that player's id.
		cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putInt("playerID", pid);
				GlobalFunctions.loadActivity(SquadActivity.this, PlayerActivity.class, bundle);
			}
		});
	}

	/**
	 * The token is derived from a fresh timestamp, and the same timestamp goes in "sent"; a JSON
	 * error is logged and the params built so far are still returned.
	 */
	public JSONObject getSquadParameters() {
		JSONObject params = new JSONObject();
		try {
			String timestamp = Authentication.getTimeStamp();
			params.put("token", Authentication.getToken(timestamp));
			params.put("fifa", fifa);
			params.put("sent", timestamp);
			params.put("squad_id", squadID);
		} catch (Exception e) {
			Log.e("JSON ERROR", e.toString());
		}
		return params;
	}

	private void initActionBar() {
		//Set toolbar as action bar
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.back_material));

		//Initialize sidebar
		final ListView drawerList = (ListView) findViewById(R.id.drawerList);
		NavigationDrawerListAdapter adapter = new NavigationDrawerListAdapter(this, -1);
		drawerList.setAdapter(adapter);
		drawerList.setOnItemClickListener(new NavigationDrawerClickListener(this, adapter));

		//Link handler of drawer and adapt text
		final WrappingSlidingDrawer subsDrawer = (WrappingSlidingDrawer) findViewById(R.id.subs_drawer);
		final TextView handle = (TextView) findViewById(R.id.handle_button);
		// While the bench drawer is open the floating menu is hidden and the handle arrow points
		// down.
		subsDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				fabButton.setVisibility(View.GONE);
				handle.setText("Bench \u2193");
			}
		});

		subsDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				fabButton.setVisibility(View.VISIBLE);
				handle.setText("Bench \u2191");
			}
		});

		final WrappingSlidingDrawer priceDrawer = (WrappingSlidingDrawer) findViewById(R.id.price_drawer);
		final TextView priceHandle = (TextView) findViewById(R.id.handle_button_prices);
		final LinearLayout rating = (LinearLayout) findViewById(R.id.squad_rating_holder);
		// While the price drawer is open the rating holder is hidden so the two do not overlap.
		priceDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				priceHandle.setText("\u2191");
				rating.setVisibility(View.GONE);
			}
		});

		priceDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				priceHandle.setText("\u2193");
				rating.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Called from setData after userID is known.
	 */
	public void initFloatingButton() {
		// The overlay fades in over 200 ms and catches clicks only while the menu is expanded.
		fabButton.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
			@Override
			public void onMenuExpanded() {
				overlay.animate().alpha(1.0f).setDuration(200);
				overlay.setClickable(true);
			}

			@Override
			public void onMenuCollapsed() {
				overlay.animate().alpha(0.0f).setDuration(200);
				overlay.setClickable(false);
			}
		});

		final FloatingActionButton copyBtn = (FloatingActionButton) findViewById(R.id.copy_button);
		final boolean canEdit;
		// The viewer owns the squad when userID is positive and equals the logged-in id; owners
		// see "Edit squad" and everyone else loses the button.
		if (userID > 0 && userID == Authentication.getUserId(this)) {
			canEdit = true;
			copyBtn.setTitle("Edit squad");
			copyBtn.setIcon(R.drawable.ic_action_edit);
		}
		else {
			canEdit = false;
			copyBtn.setVisibility(View.GONE);
		}

		copyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putInt("squadID", squadID);
				data.putInt("draftMode", draftMode);
				data.putBoolean("edit", canEdit);
				// This screen finishes after the builder is opened.
				GlobalFunctions.loadActivity(SquadActivity.this, SquadBuilderActivity.class, data, false);
				finish();
			}
		});

		final FloatingActionButton shareBtn = (FloatingActionButton) findViewById(R.id.share_button);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 0 shares the squad link and index 1 shares the image link.
				final String[] options = new String[]{"Direct link", "Squad image"};

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(SquadActivity.this);
				View body = getLayoutInflater().inflate(R.layout.builder_player_menu, null);
				alertDialog.setView(body);
				alertDialog.setTitle("Share...");
				final ListView list = (ListView) body.findViewById(R.id.list_view);
				list.setAdapter(new ArrayAdapter(SquadActivity.this, android.R.layout.simple_list_item_1, options));

				final AlertDialog alert = alertDialog.create();
				alert.show();

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String url = "";
						if (position == 0) url = "http://squadhub.example/squad/" + squadID;
						else if (position == 1) url = "http://squadhub.example/squads/image/" + squadID;
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");

						// The subject line depends on whether the viewer owns the squad.
						if (userID > 0 && userID == Authentication.getUserId(SquadActivity.this))
							sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this squad I created using the SquadHub.example app!");
						else
							sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this squad on SquadHub.example!");

						sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
						startActivity(Intent.createChooser(sharingIntent, "Share squad"));
						alert.dismiss();
					}
				});
			}
		});
	}

	private void showChemistryOverview() {
		// Each array is passed as its JSON text.
		Intent i = new Intent(this, ChemistryOverviewDialogActivity.class);
		Bundle bundle = new Bundle();
		// These fields are only filled for version 23 and later; the menu listener only calls this
		// for those versions.
		bundle.putString("nations", squadNations.toString());
		bundle.putString("leagues", squadLeagues.toString());
		bundle.putString("clubs", squadClubs.toString());
		bundle.putString("thresholds", chemThresholds.toString());
		i.putExtras(bundle);
		startActivity(i);
	}

	/**
	 * Runs on every focus change, gain or loss; layout-dependent work lives here because views
	 * have their sizes by then.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		//All views loaded
		if (!drawn) {
			// storedLines is only set before version 23; clearing it after drawing means lines are
			// drawn once per data load.
			if (storedLines != null) {
				setLines(storedLines);
				storedLines = null;
				drawn = true;
			}
		}

		if (first) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Bench cards are 18% of screen width; a 1080 px wide screen gives 194 px.
			double dim = size.x * 0.18;
			LinearLayout lineGK = (LinearLayout) findViewById(R.id.line_gk);
			LinearLayout subWrapper = (LinearLayout) findViewById(R.id.sub_wrapper);
			// line_gk exists only once a formation layout is inflated; until then first stays true
			// and sizing is retried on the next focus change.
			if (lineGK != null) {
				// The sub wrapper takes the goalkeeper row's height.
				subWrapper.setLayoutParams(new FrameLayout.LayoutParams(size.x, lineGK.getHeight()));
				LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams((int) dim, ViewGroup.LayoutParams.MATCH_PARENT);
				for (int i = 0; i < NUM_CARDS; i++) {
					FrameLayout spot = (FrameLayout) findViewById(getResources().getIdentifier("spot" + (i + 1), "id", getPackageName()));
					// Child 1 is the label added in initFormation or initSubs; at base 326.4 it
					// gets 40.8 px.
					TextView tv = (TextView) spot.getChildAt(1);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBase * 0.125f);
					//All sub spots
					if (i > 10) spot.setLayoutParams(cardParams);
				}

				FrameLayout spot = (FrameLayout) findViewById(R.id.spot_manager);
				// The manager spot gets the same width as a bench card.
				spot.setLayoutParams(cardParams);

				first = false;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_squad_builder, menu);

		// Kept so setData can update the chemistry title.
		this.menu = menu;

		menu.findItem(R.id.chemistry).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Chemistry overview data only exists from version 23 on; fifa is the squad's
				// version once its data has arrived.
				if (fifa >= 23)
					showChemistryOverview();
				// Returning false lets normal menu handling continue.
				return false;
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks.
		int id = item.getItemId();

		if (id == android.R.id.home){
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press collapses an expanded floating menu instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && fabButton.isExpanded()) {
			fabButton.collapse();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Set once in onCreate from the screen height.
	 */
	private float textSizeBase;
	private LayoutInflater inflater;
	/**
	 * Both come from squadinfo; userID decides ownership and draftMode is forwarded to the
	 * builder.
	 */
	private int userID, draftMode;
	private int squadID;
	private FloatingActionsMenu fabButton;
	private View overlay;
	/**
	 * Line data waiting for layout; null when there is nothing to draw.
	 */
	private JSONObject storedLines;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private int fifa;
	/**
	 * Filled from the chem object only for version 23 and later.
	 */
	JSONArray squadNations;
	JSONArray squadLeagues;
	JSONArray squadClubs;
	JSONObject chemThresholds;
	private Menu menu;

	/**
	 * Squad endpoint used by the single request in onCreate.
	 */
	private String url = "https://api.squadhub.example/newapi.php/squads_reserves/getSquad";
}
