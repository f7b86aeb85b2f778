/*
 * Checks the chemistry overview dialog by starting it with an intent that carries JSON arrays of
 * nation, league and club counts, plus threshold lists for each kind. It then reads back the list
 * rows. The test expects one row per entry, which is four here: one nation, one league and two
 * clubs. Each head icon's source resource is read through Robolectric's drawable shadow to tell
 * which heads are lit.
 */
package com.elneno.elneno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChemistryOverviewTest extends AppTest {

    @Test
    public void showsARowPerNationLeagueAndClubWithItsThresholds() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChemistryOverviewDialogActivity.class)
                .putExtra("nations", "[{\"nation_id\":1,\"count\":3,\"points\":1}]")
                .putExtra("leagues", "[{\"league_id\":10,\"count\":6,\"points\":2}]")
                .putExtra("clubs", "[{\"club_id\":101,\"count\":1,\"points\":0},{\"club_id\":102,\"count\":2,\"points\":1}]")
                .putExtra("thresholds", "{\"nation\":[2,5,8],\"league\":[3,5,8],\"club\":[2,5,8]}");
        // the squad screens that open it have set up the shared image loader
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        ChemistryOverviewDialogActivity activity = start(ChemistryOverviewDialogActivity.class, intent);
        ListView list = activity.findViewById(R.id.chemistry_list);
        // 1 nation + 1 league + 2 clubs = 4 rows, so no header or extra rows are expected.
        assertEquals(4, list.getAdapter().getCount());

        View nation = list.getAdapter().getView(0, null, list);
        assertEquals("Nations", ((TextView) nation.findViewById(R.id.label)).getText().toString());
        LinearLayout first = nation.findViewById(R.id.segment1);
        LinearLayout second = nation.findViewById(R.id.segment2);
        // Nation count 3 against nation thresholds [2,5,8] is expected to light the second head of
        // segment 1 and the first head of segment 2, and to leave the second head of segment 2
        // unlit.
        assertEquals(R.drawable.head_active, resource(first.getChildAt(1)));
        assertEquals(R.drawable.head_active, resource(second.getChildAt(0)));
        assertEquals(R.drawable.head_inactive, resource(second.getChildAt(1)));

        View secondClub = list.getAdapter().getView(3, null, list);
        // Row 3 is the second club, and its label is expected to be hidden, while the nation row
        // above shows "Nations".
        assertEquals(View.GONE, secondClub.findViewById(R.id.label).getVisibility());
    }

    /**
     * Returns the resource id that the ImageView's drawable was created from, using Robolectric's
     * shadow. The cast is unchecked, so the view must be an ImageView that holds a drawable.
     */
    private static int resource(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
