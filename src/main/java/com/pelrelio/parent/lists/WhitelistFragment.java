/*
 * Fixes the shared list tab to type 0: whitelist layout, allowed-site dialog, favourite buttons.
 */
package com.pelrelio.parent.lists;

public class WhitelistFragment extends ListTabFragment {

    public WhitelistFragment() {
        super(0);
    }
}
