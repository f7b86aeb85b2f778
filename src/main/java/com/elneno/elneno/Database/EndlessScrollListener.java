package com.elneno.elneno.Database;

import android.view.View;
import android.widget.AbsListView;

import com.elneno.elneno.AddPlayerActivity;
import com.elneno.elneno.DatabaseActivity;
import com.elneno.elneno.Server.ServerConnection;
import com.elneno.elneno.SquadDatabaseActivity;

/**
 * Loads the next page when a list nears its end, for whichever one of three activities was passed
 * in; exactly one of MA, PA and SA is set.
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {

    private ServerConnection serverConnection;
    private DatabaseActivity MA;
    private AddPlayerActivity PA;
    private SquadDatabaseActivity SA;
    /**
     * Set before a request starts; the caller must reset it once the page arrives, or no further
     * page is ever requested.
     */
    public boolean loading = false;

    public EndlessScrollListener(DatabaseActivity activity) {

        this.MA = activity;
        this.serverConnection = new ServerConnection(activity, activity, activity.loading);
    }

    public EndlessScrollListener(AddPlayerActivity activity) {

        this.PA = activity;
        this.serverConnection = new ServerConnection(activity, activity, activity.loading);
    }

    public EndlessScrollListener(SquadDatabaseActivity activity) {

        this.SA = activity;
        this.serverConnection = new ServerConnection(activity, activity, activity.loading);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (MA != null) {
            // Overscroll is turned off once the list has scrolled while more pages remain, and
            // turned back on at the top or after everything has loaded.
            if (firstVisibleItem > 0 && !MA.loadedAll)
                MA.playerList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            else
                MA.playerList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }
        else if (PA != null) {
            if (firstVisibleItem > 0 && !PA.loadedAll)
                PA.playerList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            else
                PA.playerList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }
        else {
            if (firstVisibleItem > 0 && !SA.loadedAll)
                SA.squadList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            else
                SA.squadList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }

        // Fires when the last visible row reaches the second-to-last item. Requiring more than one
        // item stops an empty list from triggering a load.
        if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1) && totalItemCount > 1) {
            if (MA != null) {
                if (!loading && !MA.loadedAll) {
                    loading = true; // prevents multiple loading
                    // The page number goes up before the request, so the search parameters ask for
                    // the next page.
                    MA.page++;
                    serverConnection.getData(MA.url, MA.getSearchParameters(), false);
                }
            }
            else if (PA != null) {
                if (!loading && !PA.loadedAll) {
                    loading = true; // prevents multiple loading
                    PA.page++;
                    serverConnection.getData(PA.url, PA.getSearchParameters(), false);
                }
            }
            else {
                if (!loading && !SA.loadedAll) {
                    loading = true; // prevents multiple loading
                    SA.page++;
                    serverConnection.getData(SA.url, SA.getSearchParameters(), false);
                }
            }
        }
    }
}
