// Stand-in for Firebase Remote Config: no server, so the values are the defaults the caller set; fetch succeeds at once.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private Map<String, Object> mDefaults = new HashMap<>();
    private boolean mFetched;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null)
            sInstance = new FirebaseRemoteConfig();
        return sInstance;
    }

    public void setDefaults(Map<String, Object> defaults) {
        mDefaults = new HashMap<>(defaults);
    }

    public Task<Void> fetch() {
        mFetched = true;
        return new Task<>(true);
    }

    // True when a fetch arrived since the last activation.
    public boolean activateFetched() {
        boolean fetched = mFetched;
        mFetched = false;
        return fetched;
    }

    // 0 when the key is absent or its value is not a whole number.
    public long getLong(String key) {
        Object value = mDefaults.get(key);
        if (value == null)
            return 0;
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
