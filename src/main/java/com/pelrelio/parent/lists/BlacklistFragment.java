/*
 * Fixes the shared list tab to type 1: blacklist layout, blocked-site dialog.
 */
package com.pelrelio.parent.lists;

public class BlacklistFragment extends ListTabFragment {

    public BlacklistFragment() {
        super(1);
    }
}
