/*
 * Opens the headlines screen from drawer row 7, waits for the card list to get its adapter, and
 * binds two holders by hand. The first headline carries a button that opens the squad it names,
 * while the last hides that button.
 */
package com.elneno.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class HeadlinesActivityTest extends AppTest {

    @Test
    public void showsServerHeadlinesAndASquadHeadlineOpensIt() {
        PackOverviewActivity from = start(PackOverviewActivity.class);
        click(from.findViewById(R.id.drawerList), 7);
        HeadlinesActivity activity = follow(from, HeadlinesActivity.class);
        RecyclerView cards = activity.findViewById(R.id.cardList);
        waitFor(() -> cards.getAdapter() != null);
        RecyclerView.Adapter adapter = cards.getAdapter();
        assertEquals(5, adapter.getItemCount());

        // Holders are created with view type 0 and bound directly, so the test does not depend on
        // RecyclerView laying out children.
        RecyclerView.ViewHolder squad = adapter.createViewHolder(cards, 0);
        adapter.bindViewHolder(squad, 0);
        assertEquals("Scout's Pick", ((TextView) squad.itemView.findViewById(R.id.headline_title)).getText().toString());
        RecyclerView.ViewHolder card = adapter.createViewHolder(cards, 0);
        adapter.bindViewHolder(card, 4);
        assertEquals(View.GONE, card.itemView.findViewById(R.id.headline_button).getVisibility());

        squad.itemView.findViewById(R.id.headline_button).performClick();
        // The squad headline's button passes squadID 4 to the squad screen.
        assertEquals(4, follow(activity, SquadActivity.class).getIntent().getIntExtra("squadID", 0));
        assertTrue(((TextView) card.itemView.findViewById(R.id.headline_title)).getText().length() > 0);
    }
}
