/*
 * A queued write of a fixed byte array to one characteristic, found by its service UUID and
 * characteristic UUID. execute places the value on the characteristic and starts the write.
 */
package com.sybevan.kamigami2.utils.bluetooth.gatt.operations;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Writes a value to a characteristic; the queue moves on when the write completes.
 */
public class GattCharacteristicWriteOperation extends GattOperation {

  private final UUID serviceUuid;
  private final UUID characteristicUuid;
  private final byte[] value;

  public GattCharacteristicWriteOperation(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
    super(device);
    this.serviceUuid = serviceUuid;
    this.characteristicUuid = characteristicUuid;
    this.value = value;
  }

  @Override
  public void execute(BluetoothGatt gatt) {
    BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).getCharacteristic(characteristicUuid);
    // The value must be set on the characteristic before writeCharacteristic, because the write
    // sends whatever value the characteristic holds at that moment.
    characteristic.setValue(value);
    gatt.writeCharacteristic(characteristic);
  }

  @Override
  public boolean hasAvailableCompletionCallback() {
    // Returning true holds the queue until the write's completion callback or the timeout, so the
    // next operation does not start while this write is in flight.
    return true;
  }
}
