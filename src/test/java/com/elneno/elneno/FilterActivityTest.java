/*
 * Tests the filter screen, whose base tab holds min/max text rows and whose personal tab holds
 * three linked spinners. Set returns RESULT_OK with JSON arrays under base and personal, cancel
 * returns RESULT_CANCELED with no extras, and clear empties the rows. The tests also check that
 * range fields judge the text left after each edit. They also check that the third spinner's
 * choices follow the second, and that a restored club holds only while its league stays chosen.
 */
package com.elneno.elneno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FilterActivityTest extends AppTest {

    /**
     * Finds the spinner inside a tab's child row, addressing rows by their index in the tab
     * layout.
     */
    private static Spinner spinner(LinearLayout tab, int row) {
        return tab.getChildAt(row).findViewById(R.id.spinner);
    }

    @Test
    public void returnsRangesAndChoicesAndRefusesValuesPastLimits() throws Exception {
        FilterActivity activity = start(FilterActivity.class);
        LinearLayout base = activity.findViewById(R.id.scroll_view_base);
        EditText min = base.getChildAt(0).findViewById(R.id.min);
        EditText max = base.getChildAt(0).findViewById(R.id.max);
        // Characters are appended one at a time so each edit is judged on its own. A third 9 in
        // max would make 999, which is refused and leaves 99.
        min.append("8");
        min.append("0");
        max.append("9");
        max.append("9");
        max.append("9");
        assertEquals("99", max.getText().toString());

        LinearLayout personal = activity.findViewById(R.id.scroll_view_personal);
        // Choosing the nation at position 2 and the league at position 1 must leave the club
        // spinner with 4 entries.
        spinner(personal, 0).setSelection(2);
        spinner(personal, 1).setSelection(1);
        idle();
        assertEquals(4, spinner(personal, 2).getAdapter().getCount());

        activity.findViewById(R.id.set_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONArray rating = new JSONArray(shadowOf(activity).getResultIntent().getStringExtra("base"));
        assertEquals("rating", rating.getJSONObject(0).getString("filter"));
        // min 80 comes from the two appended digits, "8" then "0".
        assertEquals(80, rating.getJSONObject(0).getInt("min"));
        assertEquals(99, rating.getJSONObject(0).getInt("max"));
        JSONArray nation = new JSONArray(shadowOf(activity).getResultIntent().getStringExtra("personal"));
        assertEquals("nation_id", nation.getJSONObject(0).getString("filter"));
        assertEquals(2, nation.getJSONObject(0).getInt("value"));
        // The personal array follows row order. The second entry is the league, whose position 1
        // maps to id 10.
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
        // Cancel leaves a result intent with no extras, so nothing from the cleared rows is passed
        // back.
        assertEquals(null, shadowOf(activity).getResultIntent().getExtras());
    }

    @Test
    public void rangeFieldsJudgeTheTextAnEditLeaves() {
        FilterActivity activity = start(FilterActivity.class);
        EditText min = ((LinearLayout) activity.findViewById(R.id.scroll_view_base)).getChildAt(0).findViewById(R.id.min);
        // Deleting the leading 1 of "10" would leave "0", and replacing "10" with "9" leaves "9".
        // The first edit is refused and the second kept, so validity depends on the resulting
        // text, not on the typed characters.
        min.append("10");
        min.getText().delete(0, 1);
        assertEquals("10", min.getText().toString());
        min.getText().replace(0, 2, "9");
        assertEquals("9", min.getText().toString());
    }

    @Test
    public void restoredClubHoldsForItsOwnLeagueOnly() {
        // Restores league 10 at spinner position 1 and club 102 at position 2.
        String personal = "[{\"filter\":\"league_id\",\"value\":10,\"position\":1,\"range\":0},"
                + "{\"filter\":\"club_id\",\"value\":102,\"position\":2,\"range\":0}]";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class).putExtra("personal", personal);
        FilterActivity activity = start(FilterActivity.class, intent);
        LinearLayout rows = activity.findViewById(R.id.scroll_view_personal);
        activity.findViewById(R.id.button_personal).performClick();
        idle();
        assertEquals(2, spinner(rows, 2).getSelectedItemPosition());

        // Picking another league must reset the club spinner to position 0, so the restored club
        // holds only under league 10.
        spinner(rows, 1).setSelection(2);
        idle();
        assertEquals(0, spinner(rows, 2).getSelectedItemPosition());
    }

    @Test
    public void aRecycledNationRowShowsItsFlagAgain() {
        FilterActivity activity = start(FilterActivity.class);
        Spinner nations = spinner(activity.findViewById(R.id.scroll_view_personal), 0);
        // Position 0 shows no flag. Rendering position 1 into the same recycled view must make the
        // icon visible again, so visibility has to be set on every bind.
        View row = nations.getAdapter().getView(0, null, nations);
        assertEquals(View.GONE, row.findViewById(R.id.icon).getVisibility());
        nations.getAdapter().getView(1, row, nations);
        assertEquals(View.VISIBLE, row.findViewById(R.id.icon).getVisibility());
    }
}
