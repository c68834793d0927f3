package com.sybevan.kamigami2.utils.bluetooth.gatt.operations;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * A read that GattManager hands its result to when the read completes. Each subclass overrides
 * the onRead for what it reads; the other one does nothing.
 */
public abstract class GattReadOperation extends GattOperation {

  public GattReadOperation(BluetoothDevice device) {
    super(device);
  }

  /**
   * Called for characteristic reads. Descriptor reads go to the other overload, and either default
   * ignores the result.
   */
  public void onRead(BluetoothGattCharacteristic characteristic) {
  }

  public void onRead(BluetoothGattDescriptor descriptor) {
  }
}
