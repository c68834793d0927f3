/*
 * Turns the adapter state broadcast into a call to bluetoothIsOn on the listener. Every STATE_ON
 * broadcast it receives produces one call.
 */
package com.sybevan.kamigami2.utils.bluetooth.adapter;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for BluetoothAdapter.ACTION_STATE_CHANGED; tells the listener once the adapter
 * reports STATE_ON. Other states are ignored.
 */
public class BluetoothAdapterReceiver extends BroadcastReceiver {

  private final BluetoothAdapterListener listener;

  public BluetoothAdapterReceiver(BluetoothAdapterListener listener) {
    this.listener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The action check means other broadcasts delivered here are ignored. A missing EXTRA_STATE
    // reads as ERROR, which never equals STATE_ON.
    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
        && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
      listener.bluetoothIsOn();
    }
  }
}
