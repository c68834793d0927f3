/*
 * Stores the required robotUUID in an argument bundle and reads it back. The constructor or
 * newConnectionFragment stores it under the key "robotUUID", build attaches the bundle to a
 * fragment, and injectArguments later copies the value into the fragment's field.
 */
package com.sybevan.kamigami2.views;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class ConnectionFragmentBuilder {

    private final Bundle mArguments;

    public ConnectionFragmentBuilder(@NonNull String robotUUID) {
        mArguments = new Bundle();
        mArguments.putString("robotUUID", robotUUID);
    }

    @NonNull
    public static ConnectionFragment newConnectionFragment(@NonNull String robotUUID) {
        return new ConnectionFragmentBuilder(robotUUID).build();
    }

    /**
     * Throws IllegalStateException when the fragment has no bundle or the key is missing; a key
     * that is present with a null value is copied as null.
     */
    public static final void injectArguments(@NonNull ConnectionFragment fragment) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
        }
        if (args.containsKey("robotUUID")) {
          fragment.robotUUID = args.getString("robotUUID");
        } else {
          throw new IllegalStateException("required argument robotUUID is not set");
        }
    }


    @NonNull
    public ConnectionFragment build() {
        final ConnectionFragment fragment = new ConnectionFragment();
        fragment.setArguments(mArguments);
        return fragment;
    }

    @NonNull
    public <F extends ConnectionFragment> F build(@NonNull F fragment) {
        fragment.setArguments(mArguments);
        return fragment;
    }


}
