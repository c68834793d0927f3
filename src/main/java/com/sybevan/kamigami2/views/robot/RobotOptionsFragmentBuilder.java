/*
 * Puts robotUUID into an argument Bundle under the key "robotUUID", and injectArguments reads it
 * back into the fragment's field. Both build methods attach the same Bundle held by this builder.
 * Injection throws IllegalStateException if the fragment has no arguments or the key is absent.
 */
package com.sybevan.kamigami2.views.robot;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class RobotOptionsFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  public RobotOptionsFragmentBuilder(@NonNull String robotUUID) {
    this.mArguments.putString("robotUUID", robotUUID);
  }

  @NonNull
  public static RobotOptionsFragment newRobotOptionsFragment(@NonNull String robotUUID) {
    return new RobotOptionsFragmentBuilder(robotUUID).build();
  }

  /**
  * Method that injects the values defined as bundle arguments into the corresponding fields.
  */
  public static final void injectArguments(@NonNull RobotOptionsFragment fragment) {
    Bundle args = fragment.getArguments();
    if (args == null) {
      throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
    } else {
      // Only checks that the key exists, so a stored null value still passes and sets the field to
      // null.
      if (!args.containsKey("robotUUID")) {
        throw new IllegalStateException("required argument robotUUID is not set");
      } else {
        fragment.robotUUID = args.getString("robotUUID");
      }
    }
  }

  @NonNull
  public RobotOptionsFragment build() {
    RobotOptionsFragment fragment = new RobotOptionsFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }

  @NonNull
  public <F extends RobotOptionsFragment> F build(@NonNull F fragment) {
    fragment.setArguments(mArguments);
    return fragment;
  }
}
