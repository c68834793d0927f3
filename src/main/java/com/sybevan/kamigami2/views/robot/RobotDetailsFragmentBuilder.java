package com.sybevan.kamigami2.views.robot;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Generated builder for RobotDetailsFragment arguments; robotUUID is the one required argument,
 * stored under the key "robotUUID".
 */
public final class RobotDetailsFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  public RobotDetailsFragmentBuilder(@NonNull String robotUUID) {
    mArguments.putString("robotUUID", robotUUID);
  }

  /**
   * Inject the supplied arguments in the {@link RobotDetailsFragment}
   */
  public static final void injectArguments(@NonNull RobotDetailsFragment fragment) {
    // Fails fast when the fragment was created without this builder or without robotUUID, rather
    // than leaving the field null.
    Bundle args = fragment.getArguments();
    if (args == null) {
      throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
    }
    if (!args.containsKey("robotUUID")) {
      throw new IllegalStateException("required argument robotUUID is not set");
    }
    fragment.robotUUID = args.getString("robotUUID");
  }

  @NonNull
  public RobotDetailsFragment build() {
    RobotDetailsFragment fragment = new RobotDetailsFragment();
    // Every fragment built from one builder receives the same Bundle instance.
    fragment.setArguments(mArguments);
    return fragment;
  }

  @NonNull
  public static RobotDetailsFragment newRobotDetailsFragment(@NonNull String robotUUID) {
    return new RobotDetailsFragmentBuilder(robotUUID)
    .build();
  }

  /**
   * Binds the supplied {@link RobotDetailsFragment} with the arguments that have been specified in the {@link RobotDetailsFragmentBuilder}
   * @param fragment the instance to bind it to
   */
  @NonNull
  public <F extends RobotDetailsFragment> F build(@NonNull F fragment) {
    fragment.setArguments(mArguments);
    return fragment;
  }
}
