package com.velvotor.test.myscrolllayout.fragment.base;

import android.support.v4.app.Fragment;

/**
 * Base of the cloud screen's tab fragments.
 */
public abstract class ScrollAbleFragment extends Fragment {
}
