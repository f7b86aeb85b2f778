/*
 * Watches a list's scroll position and, near the bottom, requests the next page of results for the
 * activity it was built with. It reads that activity's loadedAll, page, url and
 * getSearchParameters(), and advances page before each request. The public loading flag is set to
 * true here before each request and never set back to false in this class. Further pages therefore
 * load only after other code clears it. The same callback also switches the list's over-scroll
 * mode depending on position and whether everything is loaded.
 */
package com.elneno.elneno.Database;

import android.view.View;
import android.widget.AbsListView;

import com.elneno.elneno.AddPlayerActivity;
import com.elneno.elneno.DatabaseActivity;
import com.elneno.elneno.Server.ServerConnection;
import com.elneno.elneno.SquadDatabaseActivity;

/**
 * Loads the next page when a list nears its end, for whichever one of three activities was passed
 * in; exactly one of databaseActivity, addPlayerActivity and squadDatabaseActivity is set.
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {

    /**
     * Built once per listener. The activity is passed as both of the first two arguments, together
     * with its loading field.
     */
    private ServerConnection serverConnection;
    private DatabaseActivity databaseActivity;
    private AddPlayerActivity addPlayerActivity;
    private SquadDatabaseActivity squadDatabaseActivity;
    /**
     * Guards against starting a second request while one is pending. Because it is public, the
     * code that receives the response can reset it.
     */
    public boolean loading = false;

    public EndlessScrollListener(DatabaseActivity activity) {

        this.databaseActivity = activity;
        this.serverConnection = new ServerConnection(activity, activity, activity.loading);
    }

    public EndlessScrollListener(AddPlayerActivity activity) {

        this.addPlayerActivity = activity;
        this.serverConnection = new ServerConnection(activity, activity, activity.loading);
    }

    public EndlessScrollListener(SquadDatabaseActivity activity) {

        this.squadDatabaseActivity = activity;
        this.serverConnection = new ServerConnection(activity, activity, activity.loading);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // After scrolling past the first item, while more pages remain, over-scroll is turned off.
        // At the top, or once everything is loaded, it is turned back on.
        if (databaseActivity != null) {
            if (firstVisibleItem > 0 && !databaseActivity.loadedAll)
                databaseActivity.playerList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            else
                databaseActivity.playerList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }
        else if (addPlayerActivity != null) {
            if (firstVisibleItem > 0 && !addPlayerActivity.loadedAll)
                addPlayerActivity.playerList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            else
                addPlayerActivity.playerList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }
        else {
            if (firstVisibleItem > 0 && !squadDatabaseActivity.loadedAll)
                squadDatabaseActivity.squadList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            else
                squadDatabaseActivity.squadList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }

        // Fires when the visible range reaches the second-to-last item. For example, first 20,
        // visible 9 and total 30 gives 29 >= 29, so it loads; first 19 gives 28 and does not. The
        // totalItemCount > 1 test stops an empty list from triggering, since 0 >= -1 would hold.
        if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1) && totalItemCount > 1) {
            if (databaseActivity != null) {
                if (!loading && !databaseActivity.loadedAll) {
                    loading = true; // prevents multiple loading
                    // page is raised before getSearchParameters() is called for the request.
                    databaseActivity.page++;
                    serverConnection.getData(databaseActivity.url, databaseActivity.getSearchParameters(), false);
                }
            }
            else if (addPlayerActivity != null) {
                if (!loading && !addPlayerActivity.loadedAll) {
                    loading = true; // prevents multiple loading
                    addPlayerActivity.page++;
                    serverConnection.getData(addPlayerActivity.url, addPlayerActivity.getSearchParameters(), false);
                }
            }
            else {
                if (!loading && !squadDatabaseActivity.loadedAll) {
                    loading = true; // prevents multiple loading
                    squadDatabaseActivity.page++;
                    serverConnection.getData(squadDatabaseActivity.url, squadDatabaseActivity.getSearchParameters(), false);
                }
            }
        }
    }
}
