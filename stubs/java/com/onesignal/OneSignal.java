package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.UUID;

/**
 * Stand-in for the OneSignal push SDK, a push service that is not rebuilt here. No server is
 * reached: it keeps this device's user id and tags, and answers each request at once.
 */
public final class OneSignal {
    /** This device's user id. */
    public static final String USER_ID = UUID.randomUUID().toString();
    /** This device's tags. */
    public static final JSONObject TAGS = new JSONObject();

    private OneSignal() {
    }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    /** Hands over a copy of the tags, or null when the device has none. */
    public static void getTags(GetTagsHandler handler) {
        JSONObject copy = null;
        synchronized (TAGS) {
            if (TAGS.length() > 0) {
                try {
                    copy = new JSONObject(TAGS.toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        handler.tagsAvailable(copy);
    }

    /**
     * With no sendTags here, unlike the SDK, only code that writes TAGS directly gives this
     * anything to delete.
     */
    public static void deleteTags(Collection<String> keys) {
        synchronized (TAGS) {
            for (String key : keys) {
                TAGS.remove(key);
            }
        }
    }

    /** This device has no push registration of its own here, so registrationId is null. */
    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(USER_ID, null);
    }
}
