/*
 * Creates HelpDialogFragment instances with a required robotUUID stored in an arguments Bundle
 * under the key "robotUUID". The fragment reads the value back through injectArguments. Writer and
 * reader must therefore use the same key string.
 */
package com.sybevan.kamigami2.views.robot;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class HelpDialogFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  public HelpDialogFragmentBuilder(@NonNull String robotUUID) {
    mArguments.putString("robotUUID", robotUUID);
  }

  @NonNull
  public static HelpDialogFragment newHelpDialogFragment(@NonNull String robotUUID) {
    return new HelpDialogFragmentBuilder(robotUUID).build();
  }

  public static final void injectArguments(@NonNull HelpDialogFragment fragment) {
    Bundle args = fragment.getArguments();
    if (args == null) {
      throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
    }
    // This checks whether the key is present, not its value, so an explicitly stored null still
    // passes and robotUUID ends up null.
    if (!args.containsKey("robotUUID")) {
      throw new IllegalStateException("required argument robotUUID is not set");
    }
    fragment.robotUUID = args.getString("robotUUID");
  }

  @NonNull
  public HelpDialogFragment build() {
    HelpDialogFragment fragment = new HelpDialogFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }

  @NonNull
  public <F extends HelpDialogFragment> F build(@NonNull F fragment) {
    fragment.setArguments(mArguments);
    return fragment;
  }
}
