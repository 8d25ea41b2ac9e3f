/*
 * Supplies the 11 wizard pages to a ViewPager. Each page is an AssistantInfoFragment inflated from
 * its own layout and given the same WelcomeListener. Fragments are built on first request and kept
 * in a map keyed by position. Repeated getItem calls therefore return the same instance, including
 * the direct getItem(5) lookup in FinishSignInTask.
 */
package com.pelrelio.parent.register;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelrelio.fbirisparental.R;

import java.util.HashMap;
import java.util.Map;

public class WelcomeAdapter extends FragmentStatePagerAdapter {
    /**
     * Cache of built pages keyed by position. Entries are never removed, so each fragment object
     * stays referenced for as long as the adapter lives.
     */
    private final Map<Integer, AssistantInfoFragment> fragments = new HashMap<>();
    /**
     * The listener handed to every page; it is set once, in the constructor.
     */
    private WelcomeListener actionCallback = null;

    public WelcomeAdapter(FragmentManager fm, WelcomeListener actionCallback) {
        // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the page on screen reaches
        // the resumed state.
        super(fm, 1);
        this.actionCallback = actionCallback;
    }

    // Number of wizard pages.
    @Override
    public int getCount() {
        return 11;
    }

    // Returns the cached page fragment for the position, creating it on first use.
    @Override
    public Fragment getItem(int position) {
        try {
            // A cache hit returns the stored instance without calling newInstance again.
            if (fragments.containsKey(Integer.valueOf(position))) {
                return (Fragment) fragments.get(Integer.valueOf(position));
            }

            AssistantInfoFragment frag = null;
            // Positions do not follow the layout names in order. For example, position 1 uses
            // welcome_fragment02a, 2 uses welcome_fragment01, 4 uses welcome_fragment06 and 7 uses
            // welcome_fragment00_carga.
            switch (position) {
                case 0:
                    frag = AssistantInfoFragment.newInstance(R.layout.welcome_fragment00, position);
                    frag.setActionListener(actionCallback);
                    break;
                case 1:
                    frag = AssistantInfoFragment.newInstance(R.layout.welcome_fragment02a, position);
                    frag.setActionListener(actionCallback);
                    break;
                case 2:
                    frag = AssistantInfoFragment.newInstance(R.layout.welcome_fragment01, position);
                    frag.setActionListener(actionCallback);
                    break;
                case 3:
                    frag = AssistantInfoFragment.newInstance(R.layout.welcome_fragment02, position);
                    frag.setActionListener(actionCallback);
                    break;
                case 4:
                    frag = AssistantInfoFragment.newInstance(R.layout.welcome_fragment06, position);
                    frag.setActionListener(actionCallback);
                    break;
                case 5:
                    frag = AssistantInfoFragment.newInstance(R.layout.welcome_fragment05, position);
                    frag.setActionListener(actionCallback);
                    break;
                case 6:
                    frag = AssistantInfoFragment.newInstance(R.layout.welcome_fragment03, position);
                    frag.setActionListener(actionCallback);
                    break;
                case 7:
                    frag = AssistantInfoFragment.newInstance(R.layout.welcome_fragment00_carga, position);
                    frag.setActionListener(actionCallback);
                    break;
                case 8:
                    frag = AssistantInfoFragment.newInstance(R.layout.welcome_fragment08, position);
                    frag.setActionListener(actionCallback);
                    break;
                case 9:
                    frag = AssistantInfoFragment.newInstance(R.layout.welcome_fragment08a, position);
                    frag.setActionListener(actionCallback);
                    break;
                case 10:
                    frag = AssistantInfoFragment.newInstance(R.layout.welcome_fragment08b, position);
                    frag.setActionListener(actionCallback);
                    break;
            }
            // A position outside 0 to 10 leaves frag null. That null is cached and returned, and
            // later calls for the same position return it from the cache. An exception in
            // newInstance skips this put, so the next call tries again.
            this.fragments.put(Integer.valueOf(position), frag);
            return frag;
        } catch (Exception ignored) {
            // Returns null if the fragment cannot be created.
            return null;
        }
    }
}
