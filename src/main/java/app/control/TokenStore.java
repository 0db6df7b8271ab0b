/*
 * Stores the licence token under the key "token" in a private preferences file named
 * "token_store". setToken writes with apply, so the value is visible in memory at once and is
 * written to disk later.
 */
package app.control;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the licence token in preferences of its own, apart from the app settings. */
public final class TokenStore {
    private final SharedPreferences preferences;

    public TokenStore(Context context) {
        this.preferences = context.getSharedPreferences("token_store", Context.MODE_PRIVATE);
    }

    /** Never null: "" when no token is stored. */
    public String getToken() {
        String token = preferences.getString("token", "");
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        preferences.edit().putString("token", token).apply();
    }
}
