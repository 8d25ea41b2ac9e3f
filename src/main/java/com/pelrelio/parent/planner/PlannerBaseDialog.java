package com.pelrelio.parent.planner;

import android.app.Dialog;

/**
 * Constructed with a null context.
 */
public class PlannerBaseDialog extends Dialog
{

    protected PlannerBaseDialog()
    {
        super(null);
    }
}
