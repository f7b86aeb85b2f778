/*
 * Lists six pack types, each with a version-specific card image, and opens PackOpenerActivity for
 * the tapped one, passing its position plus one as "pack_id". A navigation drawer toggled from the
 * toolbar leads to the other screens. Ads are loaded after the list is set up.
 */
package com.elneno.elneno;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.elneno.elneno.Adapters.NavigationDrawerListAdapter;
import com.elneno.elneno.Adapters.PackListAdapter;
import com.elneno.elneno.Listeners.NavigationDrawerClickListener;

public class PackOverviewActivity extends AppCompatActivity {

	private ListView packList;
	private int fifa;
	private NavigationDrawerListAdapter drawerListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pack_overview);

		fifa = GlobalFunctions.getFifaVersion(this);
		initActionBar();

		packList = (ListView) findViewById(R.id.pack_list);
		// titles and images are parallel arrays: entry i in each describes the same pack, and each
		// rare pack shares its image with the plain pack of the same tier.
		String[] titles = {"Gold Pack", "Rare Gold Pack", "Silver Pack", "Rare Silver Pack", "Bronze Pack", "Rare Bronze Pack"};
		// Paths include the fifa version; for example, version 17 gives cards/fifa17/gold1.png for
		// the first two entries.
		String[] images = {"cards/fifa" + fifa + "/gold1.png", "cards/fifa" + fifa + "/gold1.png", "cards/fifa" + fifa + "/silver1.png", "cards/fifa" + fifa + "/silver1.png", "cards/fifa" + fifa + "/bronze1.png", "cards/fifa" + fifa + "/bronze1.png"};
		PackListAdapter adapter = new PackListAdapter(this, titles, images);
		packList.setAdapter(adapter);
		packList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle extras = new Bundle();
				// List positions 0 to 5 become pack ids 1 to 6, so Gold Pack is 1 and Rare Bronze
				// Pack is 6. Reordering titles changes which pack PackOpenerActivity requests.
				extras.putInt("pack_id", position + 1);
				GlobalFunctions.loadActivity(PackOverviewActivity.this, PackOpenerActivity.class, extras, false);
			}
		});

		GlobalFunctions.loadAds(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// drawerListAdapter is set in initActionBar during onCreate, which runs before onResume.
		drawerListAdapter.notifyDataSetChanged();
	}

	private void initActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
		drawerLayout.setDrawerListener(drawerToggle);
		// Makes the toolbar's drawer icon match the drawer's current open or closed state.
		drawerToggle.syncState();

		ListView navigationList = (ListView) findViewById(R.id.drawerList);
		drawerListAdapter = new NavigationDrawerListAdapter(this, 3);
		navigationList.setAdapter(drawerListAdapter);
		navigationList.setOnItemClickListener(new NavigationDrawerClickListener(this, drawerListAdapter));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
