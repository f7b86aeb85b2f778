package com.elneno.elneno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.json.JSONArray;
import org.junit.Test;

public class FilterActivityTest extends AppTest {

    private static Spinner spinner(LinearLayout tab, int row) {
        return tab.getChildAt(row).findViewById(R.id.spinner);
    }

    @Test
    public void returnsRangesAndChoicesAndRefusesValuesPastLimits() throws Exception {
        FilterActivity activity = start(FilterActivity.class);
        LinearLayout base = activity.findViewById(R.id.scroll_view_base);
        EditText min = base.getChildAt(0).findViewById(R.id.min);
        EditText max = base.getChildAt(0).findViewById(R.id.max);
        min.append("8");
        min.append("0");
        max.append("9");
        max.append("9");
        max.append("9");
        assertEquals("99", max.getText().toString());

        LinearLayout personal = activity.findViewById(R.id.scroll_view_personal);
        spinner(personal, 0).setSelection(2);
        spinner(personal, 1).setSelection(1);
        idle();
        assertEquals(4, spinner(personal, 2).getAdapter().getCount());

        activity.findViewById(R.id.set_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONArray rating = new JSONArray(shadowOf(activity).getResultIntent().getStringExtra("base"));
        assertEquals("rating", rating.getJSONObject(0).getString("filter"));
        assertEquals(80, rating.getJSONObject(0).getInt("min"));
        assertEquals(99, rating.getJSONObject(0).getInt("max"));
        JSONArray nation = new JSONArray(shadowOf(activity).getResultIntent().getStringExtra("personal"));
        assertEquals("nation_id", nation.getJSONObject(0).getString("filter"));
        assertEquals(2, nation.getJSONObject(0).getInt("value"));
        assertEquals(10, nation.getJSONObject(1).getInt("value"));
    }

    @Test
    public void clearEmptiesRowsAndCancelReturnsNothing() {
        FilterActivity activity = start(FilterActivity.class);
        LinearLayout base = activity.findViewById(R.id.scroll_view_base);
        EditText min = base.getChildAt(0).findViewById(R.id.min);
        min.setText("70");
        spinner(activity.findViewById(R.id.scroll_view_personal), 0).setSelection(3);

        shadowOf(activity).clickMenuItem(R.id.clear);
        assertEquals("", min.getText().toString());
        assertEquals(0, spinner(activity.findViewById(R.id.scroll_view_personal), 0).getSelectedItemPosition());

        activity.findViewById(R.id.cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(null, shadowOf(activity).getResultIntent().getExtras());
    }
}
