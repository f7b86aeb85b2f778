/*
 * Sets the two filter spinners and checks that the set button returns them as a JSON array in the
 * base result extra. It then starts the screen again with that same text and checks that the
 * second spinner's choice comes back.
 */
package com.elneno.elneno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SquadFilterActivityTest extends AppTest {

    @Test
    public void returnsBothSpinnersInBaseAndRestoresThem() throws Exception {
        // base is put as a null String, so the screen starts with no saved filter text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquadFilterActivity.class).putExtra("base", (String) null);
        SquadFilterActivity activity = start(SquadFilterActivity.class, intent);
        LinearLayout rows = activity.findViewById(R.id.scroll_view);
        ((Spinner) rows.getChildAt(0).findViewById(R.id.spinner)).setSelection(1);
        ((Spinner) rows.getChildAt(1).findViewById(R.id.spinner)).setSelection(3);
        activity.findViewById(R.id.set_button).performClick();

        String base = shadowOf(activity).getResultIntent().getStringExtra("base");
        JSONArray filters = new JSONArray(base);
        assertEquals("chemistry", filters.getJSONObject(0).getString("filter"));
        // Position 1 of the chemistry spinner is expected to give value 100, while the level
        // spinner's value equals its position, 3.
        assertEquals(100, filters.getJSONObject(0).getInt("value"));
        assertEquals("level", filters.getJSONObject(1).getString("filter"));
        assertEquals(3, filters.getJSONObject(1).getInt("value"));

        // Feeds the returned text straight back, so the round trip covers the screen's own parsing
        // of base.
        SquadFilterActivity again = start(SquadFilterActivity.class, new Intent(activity, SquadFilterActivity.class).putExtra("base", base));
        LinearLayout restored = again.findViewById(R.id.scroll_view);
        assertEquals(3, ((Spinner) restored.getChildAt(1).findViewById(R.id.spinner)).getSelectedItemPosition());
    }
}
