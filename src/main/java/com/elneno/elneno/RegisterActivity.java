/*
 * Registers a new account by checking a four-field form and posting the entries as JSON to a fixed
 * endpoint. A click on the register button validates locally, then either shows an error dialog or
 * starts a request through ServerConnection. The activity passes itself to ServerConnection as
 * both context and callback. setData, the ServerCallback method, turns the JSON reply into an
 * error dialog or a success dialog that closes the screen. The toolbar's back icon also closes it.
 */
package com.elneno.elneno;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.elneno.elneno.Server.Authentication;
import com.elneno.elneno.Server.ServerCallback;
import com.elneno.elneno.Server.ServerConnection;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements ServerCallback{

    private ServerConnection serverConnection;
    String url = "https://api.teamhub.example/newapi.php/users/createAccount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initActionBar();
        final EditText username = (EditText) findViewById(R.id.username);
        final EditText email = (EditText) findViewById(R.id.email);
        final EditText password = (EditText) findViewById(R.id.password);
        final EditText passwordCheck = (EditText) findViewById(R.id.password_check);
        password.setTypeface(Typeface.DEFAULT);
        passwordCheck.setTypeface(Typeface.DEFAULT);
        Button registerButton = (Button) findViewById(R.id.register);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // error is filled only by a failed check, and the two flags decide below whether
                // it is shown.
                String error = "";
                boolean noInput = false, notMatching = false;
                String usernameText = username.getText().toString();
                String emailText = email.getText().toString();
                String passwordText = password.getText().toString();
                String passwordCheckText = passwordCheck.getText().toString();

                // Only length is checked, so a field holding a single space passes. For example,
                // username " " with matching passwords "a" and "a" still reaches the server.
                if(usernameText.length()>0 && emailText.length()>0 && passwordText.length()>0 && passwordCheckText.length()>0)
                {
                    if(passwordText.equals(passwordCheckText))
                    {
                        // A new ServerConnection is created on every valid click, so repeated taps
                        // send repeated requests.
                        serverConnection = new ServerConnection(RegisterActivity.this, RegisterActivity.this );
                        serverConnection.getData(url, getSearchParameters(usernameText, emailText, passwordText), true);
                    }else
                    {
                        error = "The passwords you entered do not match!";
                        notMatching = true;
                    }

                }else
                {
                    error = "You cannot leave a field blank!";
                    noInput = true;
                }
                // The valid path shows nothing here; its outcome is reported later in setData.
                if(noInput||notMatching)
                {
                    GlobalFunctions.alert(RegisterActivity.this, "Error", error);
                }
            }
        });
    }

    @Override
    public void setData(JSONObject response) {
        try {
            // Only the exact status "failed" counts as an error, and any other value takes the
            // success branch. A reply without "status" throws a JSONException, which is only
            // logged, so the user sees no dialog.
            if(response.getString("status").equals("failed"))
            {
                GlobalFunctions.alert(this, "Error", response.getString("message"));
            }else
            {
                // The dialog cannot be cancelled, so the only way to dismiss it is Ok, which calls
                // finish and leaves the registration screen.
                new AlertDialog.Builder(this)
                        .setTitle("Registration successful")
                        .setMessage("You have successfully created a TeamHub account. You can now log in to the app and to teamhub.example.")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            }
        }catch (Exception e)
        {
            Log.e("Error registration",e.toString());
        }

    }

    /**
     * The token is computed from the same timestamp that is sent under "sent", so both come from
     * one getTimeStamp call. If any step throws, the error is logged and the partly filled object
     * is still returned and sent.
     */
    public JSONObject getSearchParameters(String username, String email, String password) {
        JSONObject searchData = new JSONObject();
        String time;
        try {
            time = Authentication.getTimeStamp();
            searchData.put("token", Authentication.getToken(time));
            searchData.put("sent", time);
            searchData.put("username", username);
            searchData.put("email", email);
            searchData.put("password", password);
        }catch(Exception e)
        {
            Log.e("JSON ERROR", e.toString());
        }
        return searchData;
    }

    public void initActionBar(){
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        // An empty title leaves only the toolbar and its navigation icon visible.
        setTitle("");
        //Uses the toolbar as the action bar
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.back_material));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            // android.R.id.home is the toolbar's navigation icon set in initActionBar, so tapping
            // it closes the screen like Back.
            case android.R.id.home:{
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
