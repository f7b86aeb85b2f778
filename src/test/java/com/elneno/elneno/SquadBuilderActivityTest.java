/*
 * Drives the squad builder. A spot click starts a picker whose result fills the spot, and save
 * asks for a name in a dialog. A successful save finishes the builder and opens the saved squad.
 * The tests cover a new squad, a blank name, editing a saved squad, and draft mode. In draft mode
 * the picker offers only players for the spot's position and excludes base ids already placed.
 */
package com.elneno.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SquadBuilderActivityTest extends AppTest {

    /**
     * Retargets the given intent at the builder, so callers pass only extras.
     */
    private static SquadBuilderActivity builder(Intent intent) {
        return start(SquadBuilderActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), SquadBuilderActivity.class));
    }

    /**
     * Clicks a spot and returns the picker intent. With a positive id it also answers the picker
     * and waits for the spot to fill; with 0 it leaves the answer to the caller.
     */
    private static Intent pick(SquadBuilderActivity builder, int spot, int playerID) {
        SquadActivityTest.spot(builder, spot).performClick();
        Intent picker = shadowOf(builder).getNextStartedActivity();
        if (playerID > 0) {
            shadowOf(builder).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("playerID", playerID));
            waitFor(() -> SquadActivityTest.spot(builder, spot).getChildCount() == 3);
        }
        return picker;
    }

    /**
     * Opens the save dialog, sets the name unless it is null, presses the positive button and lets
     * queued work run. A null name keeps whatever the dialog already holds.
     */
    private static void save(SquadBuilderActivity builder, String name) {
        builder.findViewById(R.id.save_button).performClick();
        AlertDialog dialog = latestAlert();
        if (name != null) ((EditText) dialog.findViewById(R.id.squad_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void newSquadGetsPlayersAndChemistryAndSavesUnderAName() {
        signIn("elneno", "secret");
        SquadBuilderActivity builder = builder(new Intent());
        // Spot 1 asks its picker for a goalkeeper through the title extra.
        assertEquals("GK", pick(builder, 1, 1).getStringExtra("title"));
        pick(builder, 2, 10);
        pick(builder, 10, 35);
        // (86 + 81 + 77) / 11 starters, rounded
        waitFor(() -> text(builder, R.id.squad_rating).equals("22"));
        // Prices are prefixed with the platform name.
        assertTrue(text(builder, R.id.price_range_xbox).startsWith("Xbox: "));

        save(builder, "Three of a kind");
        waitFor(builder::isFinishing);
        SquadActivity squad = follow(builder, SquadActivity.class);
        // The new squad is expected to come back as id 5.
        assertEquals(5, squad.getIntent().getIntExtra("squadID", 0));
        waitFor(() -> SquadActivityTest.spot(squad, 10).getChildCount() == 3);
        assertEquals("Three of a kind", squad.getTitle().toString());
        // Spot 3 was never filled, and an empty spot has two children rather than three.
        assertEquals(2, SquadActivityTest.spot(squad, 3).getChildCount());
    }

    @Test
    public void anEmptyNameIsRefusedAndNothingSent() {
        SquadBuilderActivity builder = builder(new Intent());
        save(builder, "");
        // A blank name shows this alert, and no progress dialog appears, so no save was started.
        assertEquals("You cannot leave a field blank!", alertMessage());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof ProgressDialog);
    }

    @Test
    public void editingASavedSquadLoadsItAndSavesUnderItsId() {
        signIn("elneno", "secret");
        SquadActivity squad = SquadActivityTest.open(2);
        squad.findViewById(R.id.copy_button).performClick();
        SquadBuilderActivity builder = follow(squad, SquadBuilderActivity.class);
        waitFor(() -> SquadActivityTest.spot(builder, 13).getChildCount() == 3);
        for (int i = 1; i <= 13; i++) assertEquals(3, SquadActivityTest.spot(builder, i).getChildCount());
        // The spot_manager slot is expected to hold two children after loading.
        assertEquals(2, ((android.widget.FrameLayout) builder.findViewById(R.id.spot_manager)).getChildCount());

        // Passing null keeps the loaded name, and the save must keep id 2 rather than create a new
        // squad.
        save(builder, null);
        waitFor(builder::isFinishing);
        assertEquals(2, follow(builder, SquadActivity.class).getIntent().getIntExtra("squadID", 0));
    }

    @Test
    public void draftOffersOnlyTheSpotsPositionAndNoPlacedPlayer() throws Exception {
        SquadBuilderActivity builder = builder(new Intent().putExtra("draftMode", 1));
        // Draft mode starts the draft picker instead, asking for spot 3's position, CB.
        Intent first = pick(builder, 3, 0);
        assertEquals(AddDraftPlayerActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("CB", first.getStringExtra("position"));
        AddDraftPlayerActivity draft = start(AddDraftPlayerActivity.class, first);
        ExpandableListView rows = draft.findViewById(R.id.player_list);
        waitFor(() -> rows.getExpandableListAdapter().getGroupCount() > 0);
        for (int i = 0; i < rows.getExpandableListAdapter().getGroupCount(); i++)
            assertTrue(((JSONObject) rows.getExpandableListAdapter().getGroup(i)).getJSONArray("possible_positions").toString().contains("CB"));
        JSONObject chosen = (JSONObject) rows.getExpandableListAdapter().getGroup(0);
        // Clicking group 0 makes the draft screen set its result, which the test then hands back
        // to the builder by hand.
        rows.performItemClick(null, 0, 0);
        shadowOf(builder).receiveResult(first, Activity.RESULT_OK, shadowOf(draft).getResultIntent());
        waitFor(() -> SquadActivityTest.spot(builder, 3).getChildCount() == 3);

        Intent second = pick(builder, 4, 0);
        // The second picker receives the base ids already placed, so the chosen player must not be
        // offered again, as the loop below checks.
        assertTrue(second.getIntegerArrayListExtra("baseIds").contains(chosen.getInt("base_id")));
        AddDraftPlayerActivity again = start(AddDraftPlayerActivity.class, second);
        ExpandableListView more = again.findViewById(R.id.player_list);
        waitFor(() -> more.getExpandableListAdapter().getGroupCount() > 0);
        for (int i = 0; i < more.getExpandableListAdapter().getGroupCount(); i++)
            assertFalse(((JSONObject) more.getExpandableListAdapter().getGroup(i)).getInt("base_id") == chosen.getInt("base_id"));
    }
}
