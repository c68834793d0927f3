package com.sybevan.kamigami2.utils.bluetooth.gatt;

import com.sybevan.kamigami2.utils.bluetooth.gatt.operations.GattOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Operations queued together; GattManager drops the ones still waiting when one of them times out.
 */
public class GattOperationBundle {

  private final List<GattOperation> operations = new ArrayList<>();

  public List<GattOperation> getOperations() {
    // This is the live list, so operations added to it join the bundle.
    return operations;
  }
}
