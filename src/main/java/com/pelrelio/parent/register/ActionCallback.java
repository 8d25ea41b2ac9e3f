/*
 * Declares two no-argument hooks, onBeforeRequest and onRequest, neither returning a value.
 */
package com.pelrelio.parent.register;

public interface ActionCallback {
    void onBeforeRequest();

    void onRequest();
}
