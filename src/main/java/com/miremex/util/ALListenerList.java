package com.miremex.util;

import org.eclipse.core.runtime.ListenerList;

/**
 * Iteration runs over a snapshot, so a listener may add or remove listeners while being called.
 */
public class ALListenerList<L> extends ListenerList<L> {
    public void addImpl(L listener) {
        add(listener);
    }

    public void removeImpl(L listener) {
        remove(listener);
    }
}
