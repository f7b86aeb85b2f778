/*
 * Exercises the player database list against the test server. The launcher intent must resolve to
 * this activity, and the first page holds 25 rows. Scrolling near the end appends rows, and typing
 * in the search field narrows them. A personal filter in the start intent and a result from the
 * filter screen both restrict the rows. Adapter items are JSONObjects, and each test reads their
 * fields to check the narrowing.
 */
package com.elneno.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;

public class DatabaseActivityTest extends AppTest {

    @Test
    public void launcherStartsDatabaseWithRowsFromServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher through the package manager, so the check follows the manifest
        // entry rather than naming the activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(DatabaseActivity.class.getName(), launch.getComponent().getClassName());
        DatabaseActivity activity = start(DatabaseActivity.class, launch);
        ListView list = activity.findViewById(R.id.player_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        JSONObject first = (JSONObject) list.getAdapter().getItem(0);
        assertTrue(first.getString("player_name").length() > 0);
    }

    @Test
    public void searchesByNamePagesOnScrollAndOpensPlayer() throws Exception {
        DatabaseActivity activity = start(DatabaseActivity.class);
        ListView list = activity.findViewById(R.id.player_list);
        // 25 is the page size the later checks compare counts against.
        waitFor(() -> list.getAdapter().getCount() == 25);

        // Calls the listener directly with first visible 20, 5 visible and 25 total, so the last
        // row is on screen (20 + 5 = 25) and another page is expected.
        activity.endlessScrollListener.onScroll(list, 20, 5, 25);
        waitFor(() -> list.getAdapter().getCount() > 25);

        ((EditText) activity.findViewById(R.id.player_search)).setText("andros");
        // The query matches fewer than a page of players, and every remaining name must contain it
        // once lower-cased.
        waitFor(() -> list.getAdapter().getCount() < 25);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            assertTrue(((JSONObject) list.getAdapter().getItem(i)).getString("player_name").toLowerCase().contains("andros"));

        int id = ((JSONObject) list.getAdapter().getItem(0)).getInt("player_id");
        click(list, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        // The player screen receives the tapped row's id under the key playerID.
        assertEquals(id, next.getIntExtra("playerID", 0));
    }

    @Test
    public void personalFilterFromPlayerNarrowsFirstPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DatabaseActivity.class);
        // The array uses single-quoted strings, which org.json accepts. Only the nation entry has
        // a non-zero value, and the rows are checked only on nation_id = 2.
        intent.putExtra("personal", "[{'filter':'nation_id','value':2,'position':0,'range':0},{'filter':'league_id','value':0,'position':0,'range':0},{'filter':'club_id','value':0,'position':0,'range':0}]");
        DatabaseActivity activity = start(DatabaseActivity.class, intent);
        ListView list = activity.findViewById(R.id.player_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertTrue(list.getAdapter().getCount() < 25);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            assertEquals(2, ((JSONObject) list.getAdapter().getItem(i)).getInt("nation_id"));
    }

    @Test
    public void filterScreenGetsServerListsAndItsResultNarrowsSearch() throws Exception {
        DatabaseActivity activity = start(DatabaseActivity.class);
        ListView list = activity.findViewById(R.id.player_list);
        waitFor(() -> list.getAdapter().getCount() == 25);

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // The filter screen is opened with role and play style lists, which must contain entries
        // present in the server's data.
        assertTrue(filter.getStringExtra("roles").contains("Poacher"));
        assertTrue(filter.getStringExtra("playStyles").contains("Rapid"));

        Intent result = new Intent();
        // Returns a base filter of rating with min 88, so every reloaded row must have a rating of
        // at least 88.
        result.putExtra("base", "[{\"filter\":\"rating\",\"min\":88,\"range\":1}]");
        result.putExtra("personal", "[]");
        result.putExtra("stats", "[]");
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, result);
        waitFor(() -> list.getAdapter().getCount() < 25);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            assertTrue(((JSONObject) list.getAdapter().getItem(i)).getInt("rating") >= 88);
    }
}
