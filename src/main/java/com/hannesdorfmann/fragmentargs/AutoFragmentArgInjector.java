/*
 * Sends a fragment to the injectArguments of the builder generated for its class, so the fields
 * that builder covers are filled on that fragment. Matching is by exact runtime class, so a
 * subclass of a listed fragment matches no branch and gets nothing injected. A fragment whose
 * arguments this should fill needs its own branch and import here, because the list of classes is
 * written out by hand.
 */
package com.hannesdorfmann.fragmentargs;

import com.sybevan.kamigami2.views.AboutDialogFragment;
import com.sybevan.kamigami2.views.AboutDialogFragmentBuilder;
import com.sybevan.kamigami2.views.ConnectionFragment;
import com.sybevan.kamigami2.views.ConnectionFragmentBuilder;
import com.sybevan.kamigami2.views.game.AchievementDialogFragment;
import com.sybevan.kamigami2.views.game.AchievementDialogFragmentBuilder;
import com.sybevan.kamigami2.views.game.GameDialogFragment;
import com.sybevan.kamigami2.views.game.GameDialogFragmentBuilder;
import com.sybevan.kamigami2.views.game.GameFragment;
import com.sybevan.kamigami2.views.game.GameFragmentBuilder;
import com.sybevan.kamigami2.views.game.GameGaugesFragment;
import com.sybevan.kamigami2.views.game.GameGaugesFragmentBuilder;
import com.sybevan.kamigami2.views.game.WebGameFragment;
import com.sybevan.kamigami2.views.game.WebGameFragmentBuilder;
import com.sybevan.kamigami2.views.robot.EditDialogFragment;
import com.sybevan.kamigami2.views.robot.EditDialogFragmentBuilder;
import com.sybevan.kamigami2.views.robot.EditGameOrientationFragment;
import com.sybevan.kamigami2.views.robot.EditGameOrientationFragmentBuilder;
import com.sybevan.kamigami2.views.robot.EditRobotDetailsFragment;
import com.sybevan.kamigami2.views.robot.EditRobotDetailsFragmentBuilder;
import com.sybevan.kamigami2.views.robot.EditRobotImageFragment;
import com.sybevan.kamigami2.views.robot.EditRobotImageFragmentBuilder;
import com.sybevan.kamigami2.views.robot.HelpDialogFragment;
import com.sybevan.kamigami2.views.robot.HelpDialogFragmentBuilder;
import com.sybevan.kamigami2.views.robot.RobotDetailsFragment;
import com.sybevan.kamigami2.views.robot.RobotDetailsFragmentBuilder;
import com.sybevan.kamigami2.views.robot.RobotOptionsFragment;
import com.sybevan.kamigami2.views.robot.RobotOptionsFragmentBuilder;

/**
 * The per-app injector that FragmentArgs.inject looks up by this exact name. The FragmentArgs
 * annotation processor would generate it; this build runs no processor, so it is kept here. It
 * hands each fragment to the injectArguments of the builder made for its exact class; any other
 * object is left as it is.
 */
public final class AutoFragmentArgInjector implements FragmentArgsInjector {

  /**
   * A null target throws NullPointerException at getClass(), before any branch is checked.
   */
  @Override
  public void inject(Object target) {
    // The class is read once and compared by identity (==), not with instanceof, so only the exact
    // listed classes are handled.
    Class<?> targetClass = target.getClass();

    // The listed classes are all distinct, so at most one branch runs and the order of the
    // branches does not change the result.
    if (targetClass == AboutDialogFragment.class) {
      // This cast cannot fail, because the branch is entered only when the runtime class equals
      // the cast type. The same holds for every branch below.
      AboutDialogFragmentBuilder.injectArguments((AboutDialogFragment) target);
    } else if (targetClass == ConnectionFragment.class) {
      ConnectionFragmentBuilder.injectArguments((ConnectionFragment) target);
    } else if (targetClass == AchievementDialogFragment.class) {
      AchievementDialogFragmentBuilder.injectArguments((AchievementDialogFragment) target);
    } else if (targetClass == GameDialogFragment.class) {
      GameDialogFragmentBuilder.injectArguments((GameDialogFragment) target);
    } else if (targetClass == GameFragment.class) {
      GameFragmentBuilder.injectArguments((GameFragment) target);
    } else if (targetClass == GameGaugesFragment.class) {
      GameGaugesFragmentBuilder.injectArguments((GameGaugesFragment) target);
    } else if (targetClass == WebGameFragment.class) {
      WebGameFragmentBuilder.injectArguments((WebGameFragment) target);
    } else if (targetClass == EditDialogFragment.class) {
      EditDialogFragmentBuilder.injectArguments((EditDialogFragment) target);
    } else if (targetClass == EditGameOrientationFragment.class) {
      EditGameOrientationFragmentBuilder.injectArguments((EditGameOrientationFragment) target);
    } else if (targetClass == EditRobotDetailsFragment.class) {
      EditRobotDetailsFragmentBuilder.injectArguments((EditRobotDetailsFragment) target);
    } else if (targetClass == EditRobotImageFragment.class) {
      EditRobotImageFragmentBuilder.injectArguments((EditRobotImageFragment) target);
    } else if (targetClass == HelpDialogFragment.class) {
      HelpDialogFragmentBuilder.injectArguments((HelpDialogFragment) target);
    } else if (targetClass == RobotDetailsFragment.class) {
      RobotDetailsFragmentBuilder.injectArguments((RobotDetailsFragment) target);
    } else if (targetClass == RobotOptionsFragment.class) {
      RobotOptionsFragmentBuilder.injectArguments((RobotOptionsFragment) target);
    }
  }
}
