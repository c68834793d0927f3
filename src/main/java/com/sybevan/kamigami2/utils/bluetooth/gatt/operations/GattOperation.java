package com.sybevan.kamigami2.utils.bluetooth.gatt.operations;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.sybevan.kamigami2.utils.bluetooth.gatt.GattOperationBundle;

/**
 * One GATT request for a device, run by GattManager's queue one at a time. An operation with a
 * completion callback holds the queue until GattManager gets its callback or its timeout fires;
 * one without frees the queue as soon as it is executed.
 */
public abstract class GattOperation {

  /**
   * One second per operation unless a subclass overrides getTimeoutInMillis.
   */
  private static final int DEFAULT_TIMEOUT_IN_MILLIS = 1000;

  private final BluetoothDevice device;
  private GattOperationBundle bundle;

  public GattOperation(BluetoothDevice device) {
    this.device = device;
  }

  public abstract void execute(BluetoothGatt gatt);

  /**
   * Returning true for a request that never gets a callback stalls the queue for the full timeout
   * each time.
   */
  public abstract boolean hasAvailableCompletionCallback();

  public BluetoothDevice getDevice() {
    return device;
  }

  /**
   * How long GattManager waits for the completion callback before cancelling this operation's
   * bundle and moving on.
   */
  public int getTimeoutInMillis() {
    return DEFAULT_TIMEOUT_IN_MILLIS;
  }

  public GattOperationBundle getBundle() {
    return bundle;
  }
}
