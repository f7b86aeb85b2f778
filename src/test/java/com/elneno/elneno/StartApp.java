/*
 * Resolves the package's launch intent and starts it as DatabaseActivity, then waits for the
 * player list to have rows before reading anything. The drawer and list adapters are walked by
 * index and printed line by line. Finally the whole window is drawn with native graphics into an
 * ARGB bitmap and written as PNG.
 */
package com.elneno.elneno;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): launches the launcher activity against the stand-in server, prints what
 * its screen shows and saves a picture of it to target/start.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        DatabaseActivity activity = start(DatabaseActivity.class, launch);
        ListView list = activity.findViewById(R.id.player_list);
        // Without this wait the row loop below could run over an empty adapter and print nothing.
        waitFor(() -> list.getAdapter().getCount() > 0);

        System.out.println("Screen: " + activity.getTitle());
        ListView drawer = activity.findViewById(R.id.drawerList);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            // The first drawer row uses a layout whose text view is title_account; every later row
            // uses title.
            TextView title = row.findViewById(i == 0 ? R.id.title_account : R.id.title);
            System.out.println("Drawer: " + title.getText());
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            JSONObject player = (JSONObject) list.getAdapter().getItem(i);
            System.out.println("Row: " + player.getString("rating") + " " + player.getString("position") + " " + player.getString("player_name")
                    + " (" + player.getString("club_name") + ")");
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size; a view not yet laid out reports zero,
        // which createBitmap rejects.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }
}
