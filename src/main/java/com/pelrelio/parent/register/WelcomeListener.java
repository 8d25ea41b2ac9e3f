/*
 * Page callbacks that WelcomeAdapter hands to every AssistantInfoFragment through
 * setActionListener.
 */
package com.pelrelio.parent.register;

public interface WelcomeListener {
    void onPrevious();

    void onEmailChecked(boolean checked);

    void onFinish();
}
