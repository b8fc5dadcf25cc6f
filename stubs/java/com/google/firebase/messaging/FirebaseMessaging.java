package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging, a push service that is not rebuilt here. No push server is
 * reached: it keeps this device's token and the topics it is subscribed to, so a run can see them.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /** The topics this device is subscribed to. */
    public final Set<String> topics = Collections.synchronizedSet(new TreeSet<>());
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * The SDK gives a Task that completes with the token; this stub returns the string at once.
     */
    public String getToken() {
        return token;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }
}
