package com.sybevan.kamigami2.views.robot;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Builds the fragment with its required robotUUID stored in the argument bundle.
 */
public final class EditRobotDetailsFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  /**
   * Create the builder for creating {@link android.support.v4.app.Fragment} and filling in the existing arguments. 
   */
  public EditRobotDetailsFragmentBuilder(@NonNull String robotUUID) {
    // The key must match the one injectArguments reads, or injection fails with an
    // IllegalStateException.
    mArguments.putString("robotUUID", robotUUID);
  }

  /**
   * Create a {@link EditRobotDetailsFragment} with the given arguments.
   */
  @NonNull 
  public static EditRobotDetailsFragment newEditRobotDetailsFragment(@NonNull String robotUUID) {
    return new EditRobotDetailsFragmentBuilder(robotUUID)
    .build();
  }

  /**
   * Inject the supplied arguments into the {@link EditRobotDetailsFragment}.
   */
  public static final void injectArguments(@NonNull EditRobotDetailsFragment fragment) {
    Bundle args = fragment.getArguments();
    // Fails fast when the fragment was created without this builder, since robotUUID would
    // otherwise stay unset.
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
   * Create a {@link EditRobotDetailsFragment} and set the arguments.
   */
  @NonNull
  public EditRobotDetailsFragment build() {
    EditRobotDetailsFragment mFragment = new EditRobotDetailsFragment();
    mFragment.setArguments(mArguments);
    return mFragment;
  }

  /**
   * Inject the builders arguments into the supplied fragment.
   */
  @NonNull
  public <F extends EditRobotDetailsFragment> F build(@NonNull F f) {
    // The builder's own bundle instance is passed to every fragment built from it; later changes
    // to the builder show up in all of them.
    f.setArguments(mArguments);
    return f;
  }
}
