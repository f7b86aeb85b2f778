/*
 * Opens saved squads and checks how the screen depends on the squad's game version. A version-22
 * squad shows thirteen filled spots, prices and chemistry lines, and no copy button. A squad from
 * 23 on opens a chemistry overview, shows a star rating image, and gives its owner a copy button
 * that opens the builder in edit mode. open and spot are reused by the builder tests.
 */
package com.elneno.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.elneno.elneno.Server.Authentication;
import com.elneno.elneno.Views.DrawView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SquadActivityTest extends AppTest {

    /**
     * Starts the squad screen and returns once the rating text is set and spot 11 holds three
     * children, the count a filled spot has in these tests.
     */
    static SquadActivity open(int squadID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquadActivity.class).putExtra("squadID", squadID);
        SquadActivity activity = start(SquadActivity.class, intent);
        waitFor(() -> text(activity, R.id.squad_rating).length() > 0 && spot(activity, 11).getChildCount() == 3);
        return activity;
    }

    /**
     * Finds spotN by building its resource name at run time. An unknown name makes getIdentifier
     * return 0.
     */
    static FrameLayout spot(android.app.Activity activity, int number) {
        return activity.findViewById(activity.getResources().getIdentifier("spot" + number, "id", activity.getPackageName()));
    }

    @Test
    public void squadBefore23ShowsCardsChemistryAndLines() {
        GlobalFunctions.setFifaVersion(RuntimeEnvironment.getApplication(), 22);
        SquadActivity activity = open(1);
        assertEquals("Old Guard", activity.getTitle().toString());
        for (int i = 1; i <= 13; i++) assertEquals(3, spot(activity, i).getChildCount());
        assertTrue(text(activity, R.id.price_range_playstation).startsWith("PS: "));

        // The lines are checked only after the window focus callback, which the test calls itself.
        activity.onWindowFocusChanged(true);
        DrawView lines = (DrawView) ((LinearLayout) activity.findViewById(R.id.draw_view_holder)).getChildAt(0);
        assertTrue(lines.x_from.size() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.copy_button).getVisibility());
    }

    @Test
    public void squadBefore23OpensNoChemistryOverviewUnderALaterSetting() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquadActivity.class).putExtra("squadID", 1);
        SquadActivity activity;
        // the stand-in holds its reply until the menu is made, as it is on a device
        synchronized (server) {
            activity = start(SquadActivity.class, intent);
        }
        waitFor(() -> text(activity, R.id.squad_rating).length() > 0);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.chemistry, 0);
        // No version is set in this test, yet squad 1 must not start any activity from the
        // chemistry menu item.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void squadFrom23OpensChemistryOverviewAndLetsItsOwnerEdit() {
        // Signs in as user 1, whom the copy button check treats as squad 2's owner.
        Authentication.setUserDetails(RuntimeEnvironment.getApplication(), 1, "elneno", "t");
        SquadActivity activity = open(2);
        assertEquals("Arland Stars", activity.getTitle().toString());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The star image is identified by its resource entry name, which must start with "star".
        int stars = shadowOf(((ImageView) activity.findViewById(R.id.squad_rating_stars)).getDrawable()).getCreatedFromResId();
        assertTrue(activity.getResources().getResourceEntryName(stars).startsWith("star"));

        menu.performIdentifierAction(R.id.chemistry, 0);
        Intent overview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChemistryOverviewDialogActivity.class.getName(), overview.getComponent().getClassName());
        // The thresholds passed on must include a league list.
        assertTrue(overview.getStringExtra("thresholds").contains("league"));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.copy_button).getVisibility());
        activity.findViewById(R.id.copy_button).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(SquadBuilderActivity.class.getName(), edit.getComponent().getClassName());
        // Edit mode carries the squad id so that saving writes back to squad 2, as the builder
        // test confirms.
        assertTrue(edit.getBooleanExtra("edit", false));
        assertEquals(2, edit.getIntExtra("squadID", 0));
    }
}
