package com.elneno.elneno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.elneno.elneno.Adapters.NavigationDrawerListAdapter;
import com.elneno.elneno.Listeners.NavigationDrawerClickListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.LinkedHashMap;

import org.json.JSONArray;

/**
 * Helpers every screen shares: the chosen game version, alerts, opening screens, card layouts and
 * the positions of each formation.
 */
public class GlobalFunctions {

    /**
     * The newest version in the drawer's version list, and the default one.
     */
    public static final int CURRENT_FIFA = 26;

    /**
     * Every formation that has a formation_ layout, with its 11 positions in spot order: the
     * goalkeeper first, then each line from defence to attack, left to right.
     */
    public static final LinkedHashMap<String, String> FORMATIONS = new LinkedHashMap<>();

    static {
        FORMATIONS.put("3-1-4-2", "GK CB CB CB CDM LM CM CM RM ST ST");
        FORMATIONS.put("3-4-1-2", "GK CB CB CB LM CM CM RM CAM ST ST");
        FORMATIONS.put("3-4-2-1", "GK CB CB CB LM CM CM RM CF CF ST");
        FORMATIONS.put("3-4-3", "GK CB CB CB LM CM CM RM LW ST RW");
        FORMATIONS.put("3-5-2", "GK CB CB CB LM CDM CAM CDM RM ST ST");
        FORMATIONS.put("4-1-2-1-2", "GK LB CB CB RB CDM LM RM CAM ST ST");
        FORMATIONS.put("4-1-2-1-2 (2)", "GK LB CB CB RB CDM CM CM CAM ST ST");
        FORMATIONS.put("4-1-3-2", "GK LB CB CB RB CDM LM CM RM ST ST");
        FORMATIONS.put("4-1-4-1", "GK LB CB CB RB CDM LM CM CM RM ST");
        FORMATIONS.put("4-2-1-3", "GK LB CB CB RB CDM CDM CAM LW ST RW");
        FORMATIONS.put("4-2-2-2", "GK LB CB CB RB CDM CDM CAM CAM ST ST");
        FORMATIONS.put("4-2-3-1", "GK LB CB CB RB CDM CDM CAM CAM CAM ST");
        FORMATIONS.put("4-2-3-1 (2)", "GK LB CB CB RB CDM CDM LM CAM RM ST");
        FORMATIONS.put("4-2-4", "GK LB CB CB RB CM CM LW ST ST RW");
        FORMATIONS.put("4-3-1-2", "GK LB CB CB RB CM CM CM CAM ST ST");
        FORMATIONS.put("4-3-2-1", "GK LB CB CB RB CM CM CM CF CF ST");
        FORMATIONS.put("4-3-3", "GK LB CB CB RB CM CM CM LW ST RW");
        FORMATIONS.put("4-3-3 (2)", "GK LB CB CB RB CM CDM CM LW ST RW");
        FORMATIONS.put("4-3-3 (3)", "GK LB CB CB RB CDM CM CDM LW ST RW");
        FORMATIONS.put("4-3-3 (4)", "GK LB CB CB RB CM CAM CM LW ST RW");
        FORMATIONS.put("4-3-3 (5)", "GK LB CB CB RB CM CDM CM LW CF RW");
        FORMATIONS.put("4-4-1-1", "GK LB CB CB RB LM CM CM RM CF ST");
        FORMATIONS.put("4-4-1-1 (2)", "GK LB CB CB RB LM CM CM RM CAM ST");
        FORMATIONS.put("4-4-2", "GK LB CB CB RB LM CM CM RM ST ST");
        FORMATIONS.put("4-4-2 (2)", "GK LB CB CB RB LM CDM CDM RM ST ST");
        FORMATIONS.put("4-5-1", "GK LB CB CB RB LM CM CAM CM RM ST");
        FORMATIONS.put("4-5-1 (2)", "GK LB CB CB RB LM CM CDM CM RM ST");
        FORMATIONS.put("5-1-2-2", "GK LWB CB CB CB RWB CDM CM CM ST ST");
        FORMATIONS.put("5-2-1-2", "GK LWB CB CB CB RWB CM CM CAM ST ST");
        FORMATIONS.put("5-2-2-1", "GK LWB CB CB CB RWB CM CM LW RW ST");
        FORMATIONS.put("5-2-3", "GK LWB CB CB CB RWB CM CM LW ST RW");
        FORMATIONS.put("5-3-2", "GK LWB CB CB CB RWB CM CM CM ST ST");
        FORMATIONS.put("5-4-1", "GK LWB CB CB CB RWB LM CM CM RM ST");
    }

    public static void alert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", null)
                .show();
    }

    public static void loadActivity(Context context, Class activity) {
        loadActivity(context, activity, null, true);
    }

    public static void loadActivity(Context context, Class activity, Bundle extras) {
        loadActivity(context, activity, extras, true);
    }

    /**
     * A top-level switch (clearTop) takes away the screens above an open copy of the activity; a
     * detail screen opens on top of the current one.
     */
    public static void loadActivity(Context context, Class activity, Bundle extras, boolean clearTop) {
        Intent intent = new Intent(context, activity);
        if (extras != null) intent.putExtras(extras);
        if (clearTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static int getFifaVersion(Context context) {
        SharedPreferences settings = context.getSharedPreferences("ElneNoSettings", 0);
        return settings.getInt("fifa", CURRENT_FIFA);
    }

    public static void setFifaVersion(Context context, int fifa) {
        SharedPreferences settings = context.getSharedPreferences("ElneNoSettings", 0);
        settings.edit().putInt("fifa", fifa).apply();
    }

    public static DisplayImageOptions getDisplayImageOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).build();
    }

    /**
     * Joins the arrays in order; null parts are skipped.
     */
    public static JSONArray concatArray(JSONArray... arrays) {
        JSONArray result = new JSONArray();
        for (JSONArray array : arrays) {
            if (array == null) continue;
            for (int i = 0; i < array.length(); i++) result.put(array.opt(i));
        }
        return result;
    }

    public static void loadAds(Activity activity) {
        AdView adView = (AdView) activity.findViewById(R.id.ad_view);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The card of that version: player_card for the newest, player_card18 to player_card25 for
     * those versions, and player_card16 for anything older.
     */
    public static View getCardLayout(Context context, int fifa) {
        int layout;
        if (fifa >= CURRENT_FIFA) layout = R.layout.player_card;
        else if (fifa >= 18) layout = context.getResources().getIdentifier("player_card" + fifa, "layout", context.getPackageName());
        else layout = R.layout.player_card16;
        return LayoutInflater.from(context).inflate(layout, null);
    }

    /**
     * Makes the toolbar the action bar with a drawer toggle and fills the drawer, with the item at
     * index (counted from the first screen) highlighted.
     */
    public static NavigationDrawerListAdapter initDrawer(AppCompatActivity activity, int index) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        ListView drawerList = (ListView) activity.findViewById(R.id.drawerList);
        NavigationDrawerListAdapter adapter = new NavigationDrawerListAdapter(activity, index);
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new NavigationDrawerClickListener(activity, adapter));
        return adapter;
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * The 11 position labels of a formation in spot order.
     */
    public static String[] getPositions(String formation, int fifa) {
        return FORMATIONS.get(formation).split(" ");
    }
}
