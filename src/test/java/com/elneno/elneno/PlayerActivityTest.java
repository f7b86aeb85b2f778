/*
 * Loads player 1 and waits for the title to show his name. It then checks the stat list, the
 * personal details list, the versions list and the tab switch. It also checks two exits: the
 * nation button opens the database filtered to that nation, and the compare menu passes the player
 * id on.
 */
package com.elneno.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.elneno.elneno.Adapters.PersonalDetailsListAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PlayerActivityTest extends AppTest {

    @Test
    public void showsTabsAndNationButtonOpensFilteredDatabase() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        intent.putExtra("playerID", 1);
        PlayerActivity activity = start(PlayerActivity.class, intent);
        waitFor(() -> activity.getTitle().toString().equals("Aron Andros"));

        // 15 in-game stat rows are expected for this player.
        assertEquals(15, ((ListView) activity.findViewById(R.id.in_game_stats)).getAdapter().getCount());
        assertTrue(((ListView) activity.findViewById(R.id.personal_details)).getAdapter().getCount() >= 10);
        // A separate adapter is fed an object with two keys, showing that each key becomes one
        // row.
        PersonalDetailsListAdapter details = new PersonalDetailsListAdapter(activity);
        details.setData(new JSONObject().put("Known as", "Aron").put("Height", "180 cm"));
        assertEquals(2, details.getCount());
        ExpandableListView versions = activity.findViewById(R.id.version_list);
        assertEquals(1, versions.getExpandableListAdapter().getGroupCount());

        // Showing versions hides the stats list, so only one tab's list is visible at a time.
        activity.findViewById(R.id.button_versions).performClick();
        assertEquals(View.VISIBLE, versions.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.in_game_stats).getVisibility());

        activity.findViewById(R.id.nation).performClick();
        DatabaseActivity database = follow(activity, DatabaseActivity.class);
        ListView list = database.findViewById(R.id.player_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            assertEquals(1, ((JSONObject) list.getAdapter().getItem(i)).getInt("nation_id"));

        shadowOf(activity).clickMenuItem(R.id.action_compare);
        // Compare uses the key player_id, while the player screen itself was opened with playerID.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("player_id", 0));
    }
}
