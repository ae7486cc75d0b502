// Stand-in for Firebase Cloud Messaging's client: a token made once per installation and the
// topics this device subscribed to (which the host can read), kept with the app's data.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import standin.AppContext;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        SharedPreferences preferences = AppContext.preferences("firebase_messaging_standin");
        if (!preferences.contains("token")) preferences.edit().putString("token", UUID.randomUUID().toString()).commit();
        return Task.forResult(preferences.getString("token", ""));
    }

    public Task<Void> subscribeToTopic(String topic) {
        Set<String> topics = getSubscribedTopics();
        topics.add(topic);
        AppContext.preferences("firebase_messaging_standin").edit().putStringSet("topics", topics).commit();
        return Task.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        Set<String> topics = getSubscribedTopics();
        topics.remove(topic);
        AppContext.preferences("firebase_messaging_standin").edit().putStringSet("topics", topics).commit();
        return Task.forResult(null);
    }

    /** For the host: the topics this device is subscribed to now. */
    public Set<String> getSubscribedTopics() {
        return new HashSet<>(AppContext.preferences("firebase_messaging_standin").getStringSet("topics", new HashSet<>()));
    }
}
