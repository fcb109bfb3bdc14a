package com.draranor.westernroad.Firebase;

import java.util.concurrent.atomic.AtomicInteger;

/* A new id for each notification the app posts. */
public class NotificationID {

    private static final AtomicInteger counter = new AtomicInteger();

    public static int getID() {
        return counter.incrementAndGet();
    }
}
