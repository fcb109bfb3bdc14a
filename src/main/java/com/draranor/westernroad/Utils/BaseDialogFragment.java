package com.draranor.westernroad.Utils;

import android.app.DialogFragment;

/*
 * A framework dialog fragment whose hosting activity answers its buttons through T. The activity is
 * cast only when a button needs it, as not every host implements T.
 */
public class BaseDialogFragment<T> extends DialogFragment {

    @SuppressWarnings("unchecked")
    public T getActivityInstance() {
        return (T) getActivity();
    }
}
