/*
 * Nordic DFU service subclass that sends its notification taps to DfuNotificationActivity and
 * turns off the library's debug mode.
 */
package com.sybevan.kamigami2.utils.bluetooth.dfu;

import android.app.Activity;

import com.sybevan.kamigami2.views.robot.DfuNotificationActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

  @Override
  protected Class<? extends Activity> getNotificationTarget() {
    return DfuNotificationActivity.class;
  }

  @Override
  protected boolean isDebug() {
    return false;
  }
}
