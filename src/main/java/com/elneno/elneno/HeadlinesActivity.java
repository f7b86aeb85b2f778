package com.elneno.elneno;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elneno.elneno.Adapters.HeadlineAdapter;
import com.elneno.elneno.Adapters.NavigationDrawerListAdapter;
import com.elneno.elneno.Server.Authentication;
import com.elneno.elneno.Server.ServerCallback;
import com.elneno.elneno.Server.ServerConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Latest additions: a card per headline from the server; a headline with a squad opens it.
 */
public class HeadlinesActivity extends AppCompatActivity implements ServerCallback {

    private String url = "https://api.cardhub.example/newapi.php/headlines/getHeadlines";
    private RecyclerView cardList;
    private NavigationDrawerListAdapter drawerListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headlines_activity);
        initActionBar();

        cardList = (RecyclerView) findViewById(R.id.cardList);
        cardList.setLayoutManager(new LinearLayoutManager(this));

        JSONObject params = new JSONObject();
        try {
            String time = Authentication.getTimeStamp();
            params.put("token", Authentication.getToken(time));
            params.put("fifa", GlobalFunctions.getFifaVersion(this));
            params.put("sent", time);
        } catch (Exception e) {
            Log.e("JSON ERROR", e.toString());
        }
        new ServerConnection(this, this).getData(url, params, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        drawerListAdapter.notifyDataSetChanged();
    }

    @Override
    public void setData(JSONObject json) {
        try {
            JSONArray data = json.getJSONArray("headlines");
            HeadlineAdapter.Headline[] headlines = new HeadlineAdapter.Headline[data.length()];
            for (int i = 0; i < data.length(); i++) {
                JSONObject headline = data.getJSONObject(i);
                headlines[i] = new HeadlineAdapter.Headline(this, headline.getString("image_url"),
                        headline.getString("title"), headline.getString("description"), headline.getInt("squad_id"));
            }
            cardList.setAdapter(new HeadlineAdapter(this, headlines));
        } catch (Exception e) {
            Log.e("PARSING HEADLINES", e.toString());
        }
    }

    private void initActionBar() {
        drawerListAdapter = GlobalFunctions.initDrawer(this, 5);
    }
}
