/*
 * Listener interface with one no-argument callback, bluetoothIsOn.
 */
package com.sybevan.kamigami2.utils.bluetooth.adapter;

public interface BluetoothAdapterListener {

  void bluetoothIsOn();
}
