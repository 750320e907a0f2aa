package com.pellafen.utils.widgets;

import android.support.v4.app.Fragment;

/**
 * A fragment that reports selections to its host through Callbacks.
 */
public class CallbackFragment extends Fragment {
    /**
     * The host implements both methods; neither has a default.
     */
    public interface Callbacks {
        void onItemSelected(long id);

        int getSelectedFragment();
    }
}
