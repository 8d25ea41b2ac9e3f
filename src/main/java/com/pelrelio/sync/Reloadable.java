package com.pelrelio.sync;

/**
 * Told of the sign-in state by AuthSession: clear() on sign-in, reload() on sign-out.
 */
public interface Reloadable {
    void clear();

    void reload();
}
