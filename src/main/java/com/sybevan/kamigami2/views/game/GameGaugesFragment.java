/*
 * Shows live robot telemetry and game counters in a GameGaugesView. The fragment registers with
 * the robot manager and the game manager and receives motor, battery, IMU, counter, timer and
 * distance callbacks. Each callback posts a runnable to a main-looper handler, so the view is
 * changed on the UI thread whatever thread made the call. The runnable stores the value in the
 * view and invalidates it. The managers come from injectDependencies and must be set before
 * onViewCreated registers with them; onDestroy unregisters and drops queued runnables.
 */
package com.sybevan.kamigami2.views.game;

import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.BindView;

import com.badoo.mobile.util.WeakHandler;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.GameManager;
import com.sybevan.kamigami2.managers.game.ProgramEntity;
import com.sybevan.kamigami2.managers.game.coordinators.ExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.coordinators.ExtendedExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.trigger.Trigger;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;
import com.sybevan.kamigami2.managers.robot.models.IMU;
import com.sybevan.kamigami2.managers.robot.models.MotorState;
import com.sybevan.kamigami2.models.better.RobotSession;
import com.sybevan.kamigami2.utils.base.BaseFragment;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;
import com.sybevan.kamigami2.utils.text.DateUtils;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

@FragmentWithArgs
public class GameGaugesFragment extends BaseFragment
  implements RobotManagerListeners.RobotMotorStateListener, RobotManagerListeners.BatteryLevelListener, RobotManagerListeners.RobotIMUListener,
  ExtendedExecutionCoordinator.ExtendedExecutionCoordinatorListener {
  private static final String TAG = "GameGaugesFragment";

  @BindView(R.id.game_gauges_view) GameGaugesView gameGaugesView;

  RobotManager robotManager;
  GameManager gameManager;

  RobotSession robotSession;

  /**
   * Bound to the main looper so posted updates touch views on the UI thread; its queue is cleared
   * in onDestroy.
   */
  private WeakHandler handler = new WeakHandler(Looper.getMainLooper());

  @Override
  protected int getLayoutRes() {
    return R.layout.fragment_game_gauges;
  }

  @Override
  protected void injectDependencies() {
    KamigamiApplication application = ((KamigamiApplication) getActivity().getApplication());
    if (application != null) {
      this.robotManager = application.getRobotManager();
      this.gameManager = application.getCurrentGameManager();
    }
    // The session is read through the static app accessor and is not covered by the null check
    // above.
    this.robotSession = KamigamiApplication.getApp().getSession();
  }

  @Override
  public void onResume() {
    super.onResume();

    if (this.gameGaugesView != null) {
      if (robotSession != null) {
        // The battery level is divided by 100, so 75 becomes a scalar of 0.75.
        this.gameGaugesView.setBatteryScalar((float) robotSession.getBatteryLevel() / 100.0f);
      } else {
        LoggerProvider.getInstance().logUnexpectedError(TAG, "Session missing for battery level info");
      }
      // The score is re-read from the game manager on every resume instead of waiting for the next
      // counter callback.
      this.gameGaugesView.setScore(gameManager.getCounter());
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final View gaugesView = view.findViewById(R.id.game_gauges_view);
    final ViewTreeObserver vto = gaugesView.getViewTreeObserver();

    // Keep the gauges at a 280:130 aspect ratio once the view is laid out
    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // The observer captured earlier dies once the view is attached to the window, so the
        // view's current observer is used.
        ViewTreeObserver observer = gaugesView.getViewTreeObserver();
        if (!observer.isAlive()) {
          return;
        }

        ViewGroup.LayoutParams layoutParams = gaugesView.getLayoutParams();
        int width = gaugesView.getWidth();
        int height = gaugesView.getHeight();

        // Integer division truncates. For 560x400, heightByWidth = 560*130/280 = 260, which is
        // less than 400, so the height shrinks to 260. For 300x100, heightByWidth = 139 is at
        // least 100, so the width becomes 100*280/130 = 215.
        int widthByHeight = height * 280 / 130;
        int heightByWidth = width * 130 / 280;

        if (heightByWidth < height) {
          layoutParams.height = heightByWidth;
        } else {
          layoutParams.width = widthByHeight;
        }

        gaugesView.setLayoutParams(layoutParams);

        // Runs only once. Without removal the setLayoutParams call would trigger another layout
        // pass and this callback again.
        observer.removeOnGlobalLayoutListener(this);
      }
    });

    // Registered here but removed only in onDestroy. The posted runnables therefore null-check
    // gameGaugesView, which the binding's unbind sets to null.
    this.robotManager.addRobotListener(this);
    this.gameManager.addExecutionCoordinatorListener(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // A null token removes every queued runnable, so no update runs after destruction.
    this.handler.removeCallbacksAndMessages(null);

    this.robotManager.removeRobotListener(this);
    this.gameManager.removeExecutionCoordinatorListener(this);
  }

  /**
   * The setters only store values, and onDraw reads them, so each update ends with an invalidate.
   */
  public void redraw() {
    if (this.gameGaugesView != null) {
      this.gameGaugesView.invalidate();
    }
  }

  @Override
  protected void onInitialCreate() {

  }

  @Override
  public void motorStateChanged(RobotManager robotManager, final MotorState motorState) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (gameGaugesView != null) {
          // Only the raw powers are stored; the view turns them into one velocity when drawing.
          gameGaugesView.setLeftMotor(motorState.getLeftPower());
          gameGaugesView.setRightMotor(motorState.getRightPower());
        }
        redraw();
      }
    });
  }

  @Override
  public void batteryLevelChanged(RobotManager robotManager, final int batteryLevel) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (gameGaugesView != null) {
          gameGaugesView.setBatteryScalar((float) batteryLevel / 100.0f);
        }
        redraw();
      }
    });
  }

  @Override
  public void imuChanged(RobotManager robotManager, final IMU imu) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (gameGaugesView != null) {
          // Only the Z component of the rotation drives the gauge angle.
          gameGaugesView.setRotationAngle(imu.getRotation().getZ());
        }

        redraw();
      }
    });
  }

  @Override
  public void executorInterfaceChanged(ExecutionCoordinator.ExecutorInterfaceState interfaceState) {
  }

  @Override
  public void executorUpdatedCounter(final ExtendedExecutionCoordinator.Counter type, final int counter) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Only SCORE and SHIELD change the view. Any other counter type changes nothing but still
        // redraws.
        switch (type) {
          case SCORE:
            if (gameGaugesView != null) {
              gameGaugesView.setScore(counter);
            }
            break;
          case SHIELD:
            if (gameGaugesView != null) {
              gameGaugesView.setShield(counter);
            }
            break;
        }

        redraw();
      }
    });
  }

  @Override
  public void executorUpdatedTimer(final int seconds) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (gameGaugesView != null) {
          gameGaugesView.setTimer(DateUtils.formatSeconds(seconds));
        }

        redraw();
      }
    });
  }

  @Override
  public void executorUpdatedDistance(final float distance) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (gameGaugesView != null) {
          // One decimal with an "ft" suffix, so 12.34 becomes "12.3ft".
          gameGaugesView.setDistance(String.format("%.1fft", distance));
        }

        redraw();
      }
    });
  }

  /**
   * This callback and the following empty ones satisfy the listener interface; these events do not
   * affect the gauges.
   */
  @Override
  public void executorStartExecutingProgramEntity(ProgramEntity programEntity) {
  }

  @Override
  public void executorStopExecutingProgramEntity(ProgramEntity programEntity) {
  }

  @Override
  public void executorStartExecutingTrigger(Trigger trigger) {
  }

  @Override
  public void executorStopExecutingTrigger(Trigger trigger) {
  }

  @Override
  public void executorButtonChanged(int buttonNumber, boolean buttonPressed) {
  }

  @Override
  public void executorJoystickChanged(boolean direction, float magnitude) {
  }
}
