/*
 * A queued GATT read of one characteristic, found by its service UUID and characteristic UUID.
 * execute only starts the read. The queue stays held until the result reaches onRead, which passes
 * it to the callback, or until the timeout fires.
 */
package com.sybevan.kamigami2.utils.bluetooth.gatt.operations;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.sybevan.kamigami2.utils.bluetooth.gatt.GattCharacteristicReadCallback;

import java.util.UUID;

/**
 * Reads a characteristic and hands it to the callback once the read completes.
 */
public class GattCharacteristicReadOperation extends GattReadOperation {

  private final UUID serviceUuid;
  private final UUID characteristicUuid;
  private final GattCharacteristicReadCallback callback;

  public GattCharacteristicReadOperation(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, GattCharacteristicReadCallback callback) {
    super(device);
    this.serviceUuid = serviceUuid;
    this.characteristicUuid = characteristicUuid;
    this.callback = callback;
  }

  @Override
  public void execute(BluetoothGatt gatt) {
    // The lookup goes through gatt.getService, so the device's services must already be discovered
    // before execute runs.
    BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).getCharacteristic(characteristicUuid);
    // readCharacteristic only starts the read; the value arrives later through the completion
    // callback.
    gatt.readCharacteristic(characteristic);
  }

  @Override
  public boolean hasAvailableCompletionCallback() {
    // Returning true makes the queue wait for this read's completion or timeout before it runs the
    // next operation.
    return true;
  }

  @Override
  public void onRead(BluetoothGattCharacteristic characteristic) {
    // The callback receives the characteristic object itself, whose current value holds the bytes
    // just read.
    callback.call(characteristic);
  }
}
