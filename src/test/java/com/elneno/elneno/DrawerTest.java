/*
 * Checks the navigation drawer on the pack overview. Row 0 is the account row, whose title follows
 * the stored sign-in, and row 1 shows the chosen game version. Other rows open their screens. Rows
 * are rendered fresh from the adapter, so reading one after a state change shows what the adapter
 * now produces.
 */
package com.elneno.elneno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elneno.elneno.Server.Authentication;

import org.junit.Test;

public class DrawerTest extends AppTest {

    /**
     * Renders the row at a position with no view to recycle, and returns the text of one of its
     * TextViews.
     */
    private static String row(ListView drawer, int position, int id) {
        View row = drawer.getAdapter().getView(position, null, drawer);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void accountRowFollowsSignInAndItemsOpenTheirScreens() {
        PackOverviewActivity activity = start(PackOverviewActivity.class);
        ListView drawer = activity.findViewById(R.id.drawerList);
        assertEquals("Not signed in", row(drawer, 0, R.id.title_account));
        assertEquals("EA FC 26", row(drawer, 1, R.id.title));

        click(drawer, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // After user details are stored, the account row must show the user name without
        // restarting the activity.
        Authentication.setUserDetails(activity, 1, "elneno", "t");
        assertEquals("elneno", row(drawer, 0, R.id.title_account));

        click(drawer, 7);
        assertEquals(HeadlinesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Row 6 opens the squad builder in draft mode, passed as the int extra draftMode = 1.
        click(drawer, 6);
        Intent draft = shadowOf(activity).getNextStartedActivity();
        assertEquals(SquadBuilderActivity.class.getName(), draft.getComponent().getClassName());
        assertEquals(1, draft.getIntExtra("draftMode", 0));
    }

    @Test
    public void choosingAVersionStoresItAndRestartsOnTheLauncher() {
        PackOverviewActivity activity = start(PackOverviewActivity.class);
        ListView drawer = activity.findViewById(R.id.drawerList);
        click(drawer, 1);
        ListView versions = latestAlert().findViewById(R.id.list_view);
        // Item 4 of the version dialog is expected to be FIFA 22. The choice must be stored, the
        // database screen started, and the drawer's version row updated.
        click(versions, 4);
        assertEquals(22, GlobalFunctions.getFifaVersion(activity));
        assertEquals(DatabaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("FIFA 22", row(drawer, 1, R.id.title));
    }
}
