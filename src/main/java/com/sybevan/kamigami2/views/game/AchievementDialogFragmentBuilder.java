/*
 * Packs the three arguments of AchievementDialogFragment into a Bundle and reads them back into
 * the fragment's fields. build hands the bundle to a new fragment. injectArguments, reached
 * through FragmentArgs.inject in onCreateDialog, copies each value only after checking that its
 * key is present.
 */
package com.sybevan.kamigami2.views.game;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Builds an AchievementDialogFragment with its three required arguments, stored under the keys
 * "image", "hasMore" and "text" that injectArguments reads back.
 */
public final class AchievementDialogFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  /**
   * Each key is the same as the field name that injectArguments checks and fills.
   */
  public AchievementDialogFragmentBuilder(@NonNull String image, boolean hasMore, @NonNull String text) {
    mArguments.putString("image", image);
    mArguments.putBoolean("hasMore", hasMore);
    mArguments.putString("text", text);
  }

  @NonNull
  public static AchievementDialogFragment newAchievementDialogFragment(@NonNull String image, boolean hasMore, @NonNull String text) {
    return new AchievementDialogFragmentBuilder(image, hasMore, text).build();
  }

  /**
   * Throws if the fragment was created without this builder's arguments or without one of them.
   */
  public static final void injectArguments(@NonNull AchievementDialogFragment fragment) {
    Bundle args = fragment.getArguments();
    if (args == null) {
      throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
    }
    if (!args.containsKey("image")) {
      throw new IllegalStateException("required argument image is not set");
    }
    fragment.image = args.getString("image");
    if (!args.containsKey("hasMore")) {
      throw new IllegalStateException("required argument hasMore is not set");
    }
    // The key is checked first because getBoolean returns false for a missing key, and that could
    // not be told apart from a real false.
    fragment.hasMore = args.getBoolean("hasMore");
    if (!args.containsKey("text")) {
      throw new IllegalStateException("required argument text is not set");
    }
    fragment.text = args.getString("text");
  }

  @NonNull
  public AchievementDialogFragment build() {
    AchievementDialogFragment fragment = new AchievementDialogFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }
}
