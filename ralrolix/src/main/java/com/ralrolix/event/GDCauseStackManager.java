package com.ralrolix.event;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The stack of causes (players, users) behind the actions in progress.
 */
public class GDCauseStackManager {

    private static final GDCauseStackManager instance = new GDCauseStackManager();

    private final Deque<Object> causes = new ArrayDeque<>();

    public static GDCauseStackManager getInstance() {
        return instance;
    }

    public void pushCause(Object cause) {
        this.causes.push(cause);
    }

    public Object popCause() {
        return this.causes.poll();
    }
}
