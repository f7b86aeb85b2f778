/*
 * Drives the comparison screen. Starting it with one player id must launch the player picker, and
 * returning a second id fills both card holders. The stat list's label backgrounds are then read
 * to check which side is coloured as better, comparing exact ARGB ints from ColorDrawable
 * backgrounds.
 */
package com.elneno.elneno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CompareActivityTest extends AppTest {

    /**
     * Reads the solid colour behind one label of a row. The cast fails if that background is not a
     * ColorDrawable.
     */
    private static int color(View row, int label) {
        return ((ColorDrawable) row.findViewById(label).getBackground()).getColor();
    }

    @Test
    public void picksASecondPlayerAndColoursBestAndWorst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompareActivity.class);
        intent.putExtra("player_id", 35);
        CompareActivity activity = start(CompareActivity.class, intent);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddPlayerActivity.class.getName(), picker.getComponent().getClassName());

        // Answers the picker with player 4 as if the user had chosen him. The key here is
        // playerID, unlike the player_id extra used to open the screen.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("playerID", 4));
        FrameLayout holder2 = activity.findViewById(R.id.card_holder2);
        // The colour checks only make sense once both cards are placed, so the test waits for each
        // holder to reach two children.
        waitFor(() -> holder2.getChildCount() == 2 && ((FrameLayout) activity.findViewById(R.id.card_holder1)).getChildCount() == 2);

        ListView list = activity.findViewById(R.id.list_view);
        View pace = list.getAdapter().getView(0, null, list);
        // Row 0 marks player 35 green and player 4 red, row 4 reverses that, and row 6 again
        // favours the left player. Colouring is therefore decided per stat, not per player.
        assertEquals(0xFF007400, color(pace, R.id.label1));
        assertEquals(0xFFE02424, color(pace, R.id.label2));
        View defending = list.getAdapter().getView(4, null, list);
        assertEquals(0xFFE02424, color(defending, R.id.label1));
        assertEquals(0xFF007400, color(defending, R.id.label2));
        View height = list.getAdapter().getView(6, null, list);
        assertEquals(0xFF007400, color(height, R.id.label1));
        assertEquals(0xFFE02424, color(height, R.id.label2));
    }
}
