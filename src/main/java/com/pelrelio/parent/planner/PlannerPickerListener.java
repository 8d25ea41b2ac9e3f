/*
 * Callbacks that the planner picker dialog makes when confirmed and when dismissed.
 */
package com.pelrelio.parent.planner;

public interface PlannerPickerListener
{
    void onConfirmed(boolean clear);
    void onDismissed();
}
