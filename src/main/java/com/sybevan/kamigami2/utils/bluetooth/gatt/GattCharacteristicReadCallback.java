/*
 * Single-method callback that receives a BluetoothGattCharacteristic through call.
 */
package com.sybevan.kamigami2.utils.bluetooth.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

public interface GattCharacteristicReadCallback {

  void call(BluetoothGattCharacteristic c);
}
