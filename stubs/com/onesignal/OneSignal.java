/*
 * Stand-in (stubs/, see README) for the OneSignal SDK, which calls the vendor's server: this
 * device's push id is a random id kept in the app's preferences, and the subscription a flag
 * beside it.
 */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OneSignal {

    public enum OSInFocusDisplayOption { Notification }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static SharedPreferences preferences;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public void init() {
            preferences = context.getSharedPreferences("onesignal", Context.MODE_PRIVATE);
        }
    }

    public static void setSubscription(boolean enable) {
        preferences.edit().putBoolean("subscribed", enable).apply();
    }

    /** The id is known on this device once made, so the handler gets it at once. */
    public static void idsAvailable(IdsAvailableHandler handler) {
        String userId = preferences.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            preferences.edit().putString("user_id", userId).apply();
        }
        handler.idsAvailable(userId, null);
    }
}
