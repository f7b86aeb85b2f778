package com.elneno.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;

public class DatabaseActivityTest extends AppTest {

    @Test
    public void launcherStartsDatabaseWithRowsFromServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(DatabaseActivity.class.getName(), launch.getComponent().getClassName());
        DatabaseActivity activity = start(DatabaseActivity.class, launch);
        ListView list = activity.findViewById(R.id.player_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        JSONObject first = (JSONObject) list.getAdapter().getItem(0);
        assertTrue(first.getString("player_name").length() > 0);
    }
}
