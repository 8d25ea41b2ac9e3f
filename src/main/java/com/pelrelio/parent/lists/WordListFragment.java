/*
 * Fixes the shared list tab to type 2: word list layout, word-in-web dialog.
 */
package com.pelrelio.parent.lists;

public class WordListFragment extends ListTabFragment {

    public WordListFragment() {
        super(2);
    }
}
