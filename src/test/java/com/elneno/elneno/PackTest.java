/*
 * Tests the pack list and the pack opener. Tapping row 3 of six packs opens the opener with
 * pack_id 4, so ids are one above the row index in the test data. The opener fills price ranges
 * first, and later shows twelve card holders with two children each; clicking a card's second
 * child opens its player. The last test stops the server and feeds data through setData, checking
 * that an empty slot does not shift later cards' player ids.
 */
package com.elneno.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class PackTest extends AppTest {

    @Test
    public void tappingAPackOpensItsOpener() {
        PackOverviewActivity activity = start(PackOverviewActivity.class);
        ListView packs = activity.findViewById(R.id.pack_list);
        assertEquals(6, packs.getAdapter().getCount());
        click(packs, 3);
        PackOpenerActivity opener = follow(activity, PackOpenerActivity.class);
        assertEquals(4, opener.getIntent().getIntExtra("pack_id", 0));
    }

    @Test
    public void opensTwelveCardsWithPricesAndACardOpensItsPlayer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackOpenerActivity.class).putExtra("pack_id", 2);
        PackOpenerActivity activity = start(PackOpenerActivity.class, intent);
        waitFor(() -> text(activity, R.id.price_range_playstation).length() > 0);
        // Each price range is shown as two digit runs joined by " - ".
        assertTrue(text(activity, R.id.price_range_pc).matches("\\d+ - \\d+"));

        // Advances the main looper three seconds so the cards shown after delays are in place
        // before the holders are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int[] holders = {R.id.card_holder1, R.id.card_holder2, R.id.card_holder3, R.id.card_holder4, R.id.card_holder5, R.id.card_holder6,
                R.id.card_holder7, R.id.card_holder8, R.id.card_holder9, R.id.card_holder10, R.id.card_holder11, R.id.card_holder12};
        for (int holder : holders) assertEquals(2, ((FrameLayout) activity.findViewById(holder)).getChildCount());
        assertTrue(activity.findViewById(R.id.newPack).isEnabled());

        ((FrameLayout) activity.findViewById(R.id.card_holder5)).getChildAt(1).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getIntExtra("playerID", 0) > 0);
    }

    @Test
    public void aCardAfterAnEmptySlotOpensItsOwnPlayer() throws Exception {
        // With the server stopped, the opener works only from the data passed to setData below.
        server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackOpenerActivity.class).putExtra("pack_id", 1);
        PackOpenerActivity activity = start(PackOpenerActivity.class, intent);
        JSONObject card = new JSONObject().put("player_id", 7).put("base_id", 7).put("rating", 80).put("position", "ST")
                .put("color", "gold").put("rare", 0).put("text_color", "#000000").put("playerimage_url", "")
                .put("cln", new JSONObject().put("club_id", 101).put("league_id", 10).put("nation_id", 1));
        // Slot 0 is an empty object and slot 1 holds player 7. Slots 2 to 11 are empty objects,
        // making twelve.
        JSONArray players = new JSONArray().put(new JSONObject()).put(card);
        for (int i = 2; i < 12; i++) players.put(new JSONObject());
        // One price object serves all three platforms.
        JSONObject price = new JSONObject().put("min_price", "0").put("max_price", "0");
        activity.setData(new JSONObject().put("players", players).put("seed", 1)
                .put("price_ps", price).put("price_xbox", price).put("price_pc", price));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((FrameLayout) activity.findViewById(R.id.card_holder2)).getChildAt(1).performClick();
        assertEquals(7, shadowOf(activity).getNextStartedActivity().getIntExtra("playerID", 0));
    }
}
