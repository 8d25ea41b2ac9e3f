/*
 * Fixes the shared list tab to type 3: URL list layout, word-in-URL dialog.
 */
package com.pelrelio.parent.lists;

public class UrlListFragment extends ListTabFragment {

    public UrlListFragment() {
        super(3);
    }
}
