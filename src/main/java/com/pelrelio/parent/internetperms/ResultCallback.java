/*
 * Receives the results of the dialogs in BlockListDialogs: new rules, confirmed rules and saved
 * markers, each tagged with a classification number. The dialogs ignore the boolean each method
 * returns.
 */
package com.pelrelio.parent.internetperms;

import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;

public interface ResultCallback {
        public boolean onConfirmed(String fdirname, int classification, FilterListStore rules, FilterListStore filtersUrls, ArrayList<String> rulesAdded);
        public boolean onRulesAdded(Dialog d, String fdirname, int classification, FilterListStore rules, FilterListStore filtersUrls, ArrayList<String> rulesAdded);
        public boolean onMarkerSaved(Context context, String deviceId, int classification, int editMode, MarkersItem mi);
    }
