package com.pelrelio.parent.planner;

import android.app.Dialog;
import android.content.Context;

/**
 * Constructed with the context that shows it.
 */
public class PlannerBaseDialog extends Dialog
{

    protected PlannerBaseDialog(Context context)
    {
        super(context);
    }
}
