/*
 * Declares an empty interface with no methods or constants.
 */
package com.pelrelio.parent.planner;

public interface PlannerMarker {
}
