package com.sybevan.kamigami2.utils.bluetooth.gatt.operations;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

/**
 * Turns on notifications for a characteristic, locally and on the device by writing its client
 * characteristic configuration descriptor; the queue moves on when the descriptor write completes.
 */
public class GattSetNotificationOperation extends GattOperation {

  private final UUID serviceUuid;
  private final UUID characteristicUuid;
  private final UUID descriptorUuid;

  public GattSetNotificationOperation(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
    super(device);
    this.serviceUuid = serviceUuid;
    this.characteristicUuid = characteristicUuid;
    this.descriptorUuid = descriptorUuid;
  }

  @Override
  public void execute(BluetoothGatt gatt) {
    BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).getCharacteristic(characteristicUuid);
    // This only makes Android deliver changes locally. The device sends none until the descriptor
    // write below lands.
    gatt.setCharacteristicNotification(characteristic, true);
    // getDescriptor returns null if the characteristic lacks this descriptor, and the next line
    // then throws.
    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
    // This enables notifications, not indications. A characteristic that only indicates would send
    // nothing.
    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    gatt.writeDescriptor(descriptor);
  }

  @Override
  public boolean hasAvailableCompletionCallback() {
    // True keeps the queue held until the descriptor write completes.
    return true;
  }
}
