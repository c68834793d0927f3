package com.sybevan.kamigami2.views.robot;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Builds an EditRobotImageFragment with its required robotUUID stored in the arguments.
 */
public final class EditRobotImageFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  /**
   * Create the builder for creating {@link android.support.v4.app.Fragment} and filling in the existing arguments. 
   */
  public EditRobotImageFragmentBuilder(@NonNull String robotUUID) {
    // The key must match the one read by injectArguments.
    mArguments.putString("robotUUID", robotUUID);
  }

  /**
   * Create a {@link EditRobotImageFragment} with the given arguments.
   */
  @NonNull 
  public static EditRobotImageFragment newEditRobotImageFragment(@NonNull String robotUUID) {
    return new EditRobotImageFragmentBuilder(robotUUID)
    .build();
  }

  /**
   * Inject the supplied arguments into the {@link EditRobotImageFragment}.
   */
  public static final void injectArguments(@NonNull EditRobotImageFragment fragment) {
    Bundle args = fragment.getArguments();
    // Fails fast when the fragment was not created through this builder.
    if (args == null) {
      throw new IllegalStateException("No arguments set. Have you setup this Fragment "
          + "with the corresponding FragmentArgs Builder? ");
    }
    if (!args.containsKey("robotUUID")) {
      throw new IllegalStateException("required argument robotUUID is not set");
    }

    fragment.robotUUID = args.getString("robotUUID");
  }

  /**
   * Create a {@link EditRobotImageFragment} and set the arguments.
   */
  @NonNull
  public EditRobotImageFragment build() {
    EditRobotImageFragment mFragment = new EditRobotImageFragment();
    mFragment.setArguments(mArguments);
    return mFragment;
  }

  /**
   * Inject the builders arguments into the supplied fragment.
   */
  @NonNull
  public <F extends EditRobotImageFragment> F build(@NonNull F f) {
    // The bundle is shared and not copied, so every fragment built from this builder sees the same
    // arguments.
    f.setArguments(mArguments);
    return f;
  }
}
