/*
 * Drives the squad list screen under Robolectric. One test signs in, reaches the screen through
 * the first drawer entry and the first item of the dialog that opens, and checks the two squads in
 * order. It then hands back a filter result, checks the narrowed list and checks the squad opened
 * on tap. The other test opens the user's squads while signed out and waits for the refusal
 * dialog.
 */
package com.elneno.elneno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;

public class SquadDatabaseActivityTest extends AppTest {

    /**
     * Casts the adapter item at i to JSONObject and reads its name; a missing name key throws.
     */
    private static String name(ListView list, int i) throws Exception {
        return ((JSONObject) list.getAdapter().getItem(i)).getString("name");
    }

    @Test
    public void mySquadsListsTheUsersSquadsFiltersAndOpensOne() throws Exception {
        signIn("elneno", "secret");
        PackOverviewActivity from = start(PackOverviewActivity.class);
        click(from.findViewById(R.id.drawerList), 0);
        click(latestAlert().findViewById(R.id.list_view), 0);
        SquadDatabaseActivity activity = follow(from, SquadDatabaseActivity.class);
        ListView list = activity.findViewById(R.id.squad_list);
        // Polls until rows arrive, so the asserts below never run against a still empty list.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Budget Borvia", name(list, 0));
        assertEquals("Arland Stars", name(list, 1));

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(SquadFilterActivity.class.getName(), filter.getComponent().getClassName());
        // Chemistry is left at -1 and level is set to 3, and after this only one of the two squads
        // is expected to remain.
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK,
                new Intent().putExtra("base", "[{\"filter\":\"chemistry\",\"value\":-1,\"position\":0,\"range\":0},{\"filter\":\"level\",\"value\":3,\"position\":3,\"range\":0}]"));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Arland Stars", name(list, 0));

        click(list, 0);
        // squadID defaults to 0 here, so a missing extra fails the check instead of passing
        // silently.
        assertEquals(2, follow(activity, SquadActivity.class).getIntent().getIntExtra("squadID", 0));
    }

    @Test
    public void mySquadsSignedOutShowsTheServersRefusal() {
        start(SquadDatabaseActivity.class, new Intent().putExtra("userSquadsOnly", true));
        waitFor(() -> latestAlert() != null && alertMessage().equals("Please log in to see your squads."));
    }
}
