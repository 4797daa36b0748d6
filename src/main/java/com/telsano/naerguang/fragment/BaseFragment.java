/*
 * Empty common parent for the app's fragments, based on the support-library Fragment.
 */
package com.telsano.naerguang.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
