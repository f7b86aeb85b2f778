/*
 * Stores the signed-in user's id, name and token in a private preferences file and reads them back
 * through static getters, with logOut clearing them. It also builds a request token by SHA-1
 * hashing a fixed prefix, a seconds timestamp and a fixed suffix into lowercase hex.
 */
package com.elneno.elneno.Server;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Authentication {

    public static void setUserDetails(Context ctx, int id, String username, String token) {
        SharedPreferences sharedLogin = ctx.getSharedPreferences("ElneNoLogin", 0);
        SharedPreferences.Editor edit = sharedLogin.edit();
        edit.putInt("id", id);
        edit.putString("username", username);
        edit.putString("token", token);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so getters called right after this see the new values.
        edit.apply();
    }

    public static void logOut(Context ctx) {
        SharedPreferences sharedLogin = ctx.getSharedPreferences("ElneNoLogin", 0);
        SharedPreferences.Editor edit = sharedLogin.edit();
        // The id is reset to 0 instead of being removed; getUserId also defaults to 0, so both
        // cases read the same.
        edit.putInt("id", 0);
        edit.remove("username");
        edit.remove("token");
        edit.apply();
    }

    public static int getUserId(Context ctx)
    {
        SharedPreferences sharedLogin = ctx.getSharedPreferences("ElneNoLogin", 0);
        return sharedLogin.getInt("id", 0);
    }

    public static String getUserName(Context ctx)
    {
        SharedPreferences sharedLogin = ctx.getSharedPreferences("ElneNoLogin", 0);
        return sharedLogin.getString("username", "");
    }

    public static String getUserToken(Context ctx)
    {
        SharedPreferences sharedLogin = ctx.getSharedPreferences("ElneNoLogin", 0);
        return sharedLogin.getString("token", "");
    }

    public static String getTimeStamp() {
        // Whole seconds since the epoch, truncated: for example 1999 ms becomes 1.
        long ts = System.currentTimeMillis() / 1000;
        return Long.valueOf(ts).toString();
    }

    public static String getToken(String timeStamp) {
        String start = "WeFUTdotCom";
        String end = "Android";
        String toHash = start + timeStamp + end;
        return SHA_1(toHash);
    }

    private static String SHA_1(String s) {
        String sha1 = null;
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            crypt.reset();
            // getBytes() uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            crypt.update(s.getBytes());
            byte[] digest = crypt.digest();
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                // giving a zero-padded pair: byte 0x0a gives 266, then "10a", then "0a".
                hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
            sha1 = hexString.toString();
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null when the SHA-1 algorithm is unavailable.
        return sha1;
    }
}
