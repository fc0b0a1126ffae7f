package com.telnofen.plus.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Parent of the download tabs: oParent is the screen that holds them.
 */
public class BaseFragment extends Fragment {
    public BaseActivity oParent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        oParent = (BaseActivity) context;
    }
}
