/*
 * Creates AboutDialogFragment instances with an empty argument bundle, attached to a new fragment
 * or to a caller's subclass instance.
 */
package com.sybevan.kamigami2.views;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class AboutDialogFragmentBuilder {

    private final Bundle mArguments;

    public AboutDialogFragmentBuilder() {
        mArguments = new Bundle();
    }

    @NonNull
    public AboutDialogFragment build() {
        final AboutDialogFragment fragment = new AboutDialogFragment();
        fragment.setArguments(mArguments);
        return fragment;
    }

    @NonNull
    public <F extends AboutDialogFragment> F build(@NonNull F fragment) {
        fragment.setArguments(mArguments);
        return fragment;
    }

    /**
     * Reads nothing because the fragment declares no arguments.
     */
    public static final void injectArguments(@NonNull AboutDialogFragment fragment) {
    }


}
