/*
 * A Fragment subclass that adds nothing, so it shows no view of its own.
 */
package com.ellalin.smartlondontube.fragment;

import android.support.v4.app.Fragment;

public class EmptyFragment extends Fragment {
    public EmptyFragment() {
    }
}
