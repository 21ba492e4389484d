// Stand-in for Firebase's com.google.firebase.events.Publisher.
package com.google.firebase.events;

public interface Publisher {
    void publish(Event<?> event);
}
