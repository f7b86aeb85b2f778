/*
 * Checks that the player picker loads a first list of 25 players, narrows it by name search or by
 * a filter result, and returns the tapped player to its caller. Each step waits for the list's
 * group count to change, because replies are only handled when the main looper is drained.
 */
package com.elneno.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import org.json.JSONObject;
import org.junit.Test;

public class AddPlayerActivityTest extends AppTest {

    @Test
    public void searchesByNameAndReturnsTappedPlayer() throws Exception {
        AddPlayerActivity activity = start(AddPlayerActivity.class);
        ExpandableListView list = activity.findViewById(R.id.player_list);
        // The unfiltered list first shows 25 groups.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 25);

        ((EditText) activity.findViewById(R.id.player_search)).setText("andros");
        // Setting the text starts a new search; a shorter list shows it has been applied.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() < 25);
        JSONObject first = (JSONObject) list.getExpandableListAdapter().getGroup(0);
        // The lower-case query matches a capitalised name.
        assertTrue(first.getString("player_name").contains("Andros"));

        // Tapping the first group ends the picker with that player's id and position in the
        // result.
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(first.getInt("player_id"), shadowOf(activity).getResultIntent().getIntExtra("playerID", 0));
        assertEquals(first.getString("position"), shadowOf(activity).getResultIntent().getStringExtra("position"));
    }

    @Test
    public void filtersNarrowTheListAndGoBackWithTheResult() throws Exception {
        AddPlayerActivity activity = start(AddPlayerActivity.class);
        ExpandableListView list = activity.findViewById(R.id.player_list);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 25);

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // A filter result in the shape the picker reads back from FilterActivity: base filters
        // plus empty personal and stats lists.
        Intent result = new Intent().putExtra("base", "[{\"filter\":\"position\",\"value\":16,\"position\":17,\"range\":0}]")
                .putExtra("personal", "[]").putExtra("stats", "[]");
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, result);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() < 25);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
            assertEquals("GK", ((JSONObject) list.getExpandableListAdapter().getGroup(i)).getString("position"));

        list.performItemClick(null, 0, 0);
        // The returned intent also carries the active base filters.
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("base").contains("position"));
    }
}
