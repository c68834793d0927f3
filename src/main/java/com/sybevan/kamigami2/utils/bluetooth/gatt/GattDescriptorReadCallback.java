/*
 * Single-method callback that receives a descriptor value as raw bytes.
 */
package com.sybevan.kamigami2.utils.bluetooth.gatt;

public interface GattDescriptorReadCallback {

  void call(byte[] value);
}
