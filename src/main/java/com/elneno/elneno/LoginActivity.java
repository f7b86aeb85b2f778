/*
 * Signs a user in by posting the entered username and password to the login endpoint and, on a
 * success reply, storing the returned id, username and token through Authentication before
 * closing. The "show_actionbar" extra sets the mode. When it is true, the toolbar shows a back
 * arrow and the skip button is hidden. When it is false, there is no back arrow, skip is offered,
 * and a successful login also opens DatabaseActivity. A button tap starts a ServerConnection
 * request, and the reply comes back through setData.
 */
package com.elneno.elneno;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.elneno.elneno.Server.Authentication;
import com.elneno.elneno.Server.ServerCallback;
import com.elneno.elneno.Server.ServerConnection;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements ServerCallback {

	private String url = "https://api.cardapp.example/newapi.php/users/login";
	private ServerConnection serverConnection;
	/**
	 * Defaults to true, so an intent with no extras, or without the key, gets the back-arrow mode.
	 */
	private boolean showActionBar = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			showActionBar = extras.getBoolean("show_actionbar", true);
		}

		// initViews reads showActionBar, so the extras must be parsed before this call.
		initViews();

		final EditText username = (EditText) findViewById(R.id.username);
		final EditText password = (EditText) findViewById(R.id.password);
		password.setTypeface(Typeface.DEFAULT);
		final Button loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String user = username.getText().toString();
				String pass = password.getText().toString();
				boolean showError = false;
				String errorMessage = "";
				// If either field is empty, an alert is shown and nothing is sent; a value of only
				// spaces still counts as filled because only the length is checked.
				if (user.length() <= 0 || pass.length() <= 0) {
					showError = true;
					errorMessage = "You cannot leave a field blank!";
				} else {
					// A new connection is made on each tap and replaces the field; its reply is
					// delivered to setData on this activity.
					serverConnection = new ServerConnection(LoginActivity.this, LoginActivity.this);
					serverConnection.getData(url, getSearchParameters(user, pass), true);
				}

				if (showError) GlobalFunctions.alert(LoginActivity.this, "Error", errorMessage);
			}
		});
		final Button forgotPass = (Button) findViewById(R.id.forgot_password);
		forgotPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cardapp.example/forgot-password"));
				startActivity(httpIntent);
			}
		});
	}

	@Override
	public void setData(JSONObject response) {
		try {
			// A "status" of "failed" shows the server's message and keeps the screen open. Any
			// other status is treated as success and must carry id, username and token; if one is
			// missing, the JSON exception is only logged and the screen stays.
			if (response.getString("status").equals("failed")) {
				GlobalFunctions.alert(this, "Error", response.getString("message"));
			} else {
				int id = response.getInt("id");
				String username = response.getString("username");
				String token = response.getString("token");
				Authentication.setUserDetails(LoginActivity.this, id, username, token);
				// Without the back arrow, finishing would leave nothing underneath, so
				// DatabaseActivity is started first; with it, finish just returns to the previous
				// screen.
				if (!showActionBar) {
					GlobalFunctions.loadActivity(LoginActivity.this, DatabaseActivity.class);
				}
				Toast.makeText(getApplicationContext(), "Successfully logged in as " + username, Toast.LENGTH_SHORT).show();
				finish();
			}
		} catch (Exception ex) {
			Log.e("Error parsing login", ex.toString());
		}
	}

	public JSONObject getSearchParameters(String username, String password) {
		JSONObject jsonParam = new JSONObject();
		try {
			// The token is computed by passing the same timestamp that is sent as "sent", so both
			// come from one getTimeStamp call.
			String timestamp = Authentication.getTimeStamp();
			String token = Authentication.getToken(timestamp);
			jsonParam.put("token", token);
			jsonParam.put("sent", timestamp);
			jsonParam.put("username", username);
			jsonParam.put("password", password);
		} catch (Exception e) {
			Log.e("JSON ERROR", e.toString());
		}

		return jsonParam;
	}

	public void initViews() {
		Button skip = (Button) findViewById(R.id.skip);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GlobalFunctions.loadActivity(LoginActivity.this, DatabaseActivity.class);
				finish();
			}
		});
		Button register = (Button) findViewById(R.id.register);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GlobalFunctions.loadActivity(LoginActivity.this, RegisterActivity.class);
			}
		});

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (showActionBar) {
			skip.setVisibility(View.GONE);
			setTitle("");
			setSupportActionBar(toolbar);
			toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.back_material));
		}
		EditText pass = (EditText) findViewById(R.id.password);
		pass.setTypeface(Typeface.DEFAULT);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// close this activity
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
