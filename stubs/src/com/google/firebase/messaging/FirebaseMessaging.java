// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), not the real library:
// keeps the topics this install is subscribed to (in memory, for the life of the process).
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<String>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** The topics subscribed to, in subscription order (a copy). */
    public synchronized Set<String> getTopics() {
        return new LinkedHashSet<String>(topics);
    }
}
