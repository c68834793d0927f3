package com.sybevan.kamigami2.views.robot;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Builds EditDialogFragment instances. The fragment takes no arguments, so the bundle it attaches
 * is always empty.
 */
public final class EditDialogFragmentBuilder {
  /**
   * Nothing is ever put here, so the attached bundle is empty but not null.
   */
  private final Bundle mArguments = new Bundle();

  @NonNull
  public EditDialogFragment build() {
    EditDialogFragment fragment = new EditDialogFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }

  /**
   * Left empty because there are no arguments to read back.
   */
  public static final void injectArguments(@NonNull EditDialogFragment fragment) {
  }
}
