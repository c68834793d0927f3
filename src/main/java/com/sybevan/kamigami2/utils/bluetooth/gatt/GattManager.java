package com.sybevan.kamigami2.utils.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.utils.bluetooth.gatt.operations.GattOperation;
import com.sybevan.kamigami2.utils.bluetooth.gatt.operations.GattReadOperation;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class should only ever be instantiated once.
 * It is to help manage all Gatt events so we can serially read/write to
 * any Gatt device. It also holds all connections (multiple devices) so that
 * the Gatt can be accessed at any time.
 * <p/>
 * It's important we serialize events because Android does not allow
 * multiple Gatt operations to be "in-flight" at once. So queue up your
 * operations and let this class manage them for you.
 * This class will take care of releasing locks as we
 * get responses for completed statements which will release the next
 * operation to be processed down the pipe while maintaining this order.
 */

public class GattManager {
  private static final String TAG = "GattManager";

  private final Context context;
  private Handler handler = new Handler(KamigamiApplication.getApp().getMainLooper());
  private ConcurrentLinkedQueue<GattOperation> queue = new ConcurrentLinkedQueue<GattOperation>();
  /**
   * Open connections keyed by device address; an operation only executes if its device has an
   * entry here.
   */
  private Map<String, BluetoothGatt> gatts = new HashMap<>();
  /**
   * Non-null while an operation is in flight; drive() starts nothing until it is cleared.
   */
  private GattOperation currentOperation = null;
  /**
   * One device address for each operation that freed the queue once issued; the completion the
   * stack still sends for it is not the current operation's.
   */
  private final List<String> completionsOwed = new ArrayList<>();
  private List<ServicesDiscoveredListener> servicesDiscoveredListeners = new ArrayList<>(1);
  private List<ConnectionFailedListener> connectionFailedListeners = new ArrayList<>(1);
  private List<CharacteristicChangedListener> characteristicChangedListeners = new ArrayList<>(1);
  private final boolean automaticReconnect;
  private final boolean multiDevice;

  /**
   * Left pending after its operation completes; only the next drive() that starts an operation
   * cancels it.
   */
  private Runnable currentOperationTimeout = null;

  private GattManager(Context context, boolean automaticReconnect, boolean multiDevice) {
    this.context = context;
    this.automaticReconnect = automaticReconnect;
    this.multiDevice = multiDevice;
  }

  public static class GattManagerBuilder {

    private boolean automaticReconnect;
    private boolean multiDevice;

    public GattManagerBuilder setMultiDevice(boolean multiDevice) {
      this.multiDevice = multiDevice;
      return this;
    }

    public GattManagerBuilder setAutomaticReconnect(boolean automaticReconnect) {
      this.automaticReconnect = automaticReconnect;
      return this;
    }

    public GattManager build(Context context) {
      return new GattManager(context, automaticReconnect, multiDevice);
    }
  }

  /**
   * Remove the current operation and all queued operations that should be executed
   * after the current operation. Do not remove queued operations that are yet to be run.
   * This is essentially stopping this burst of operations, as they failed and should be cancelled.
   * Start a new burst.
   */
  public synchronized void cancelCurrentOperationBundle() {
    // Only operations of the current bundle still waiting in the queue are dropped; other queued
    // operations keep their place.
    if (currentOperation != null && currentOperation.getBundle() != null) {
      for (GattOperation op : currentOperation.getBundle().getOperations()) {
        queue.remove(op);
      }
    }
    currentOperation = null;
    drive();
  }

  /**
   * Queues an operation for execution. Does not guarantee delivery. Upon delivery,
   * the client will want to ensure the callback was received and success was true.
   * See execute for these details. This will push operations to the end of the line.
   */
  public synchronized void queue(GattOperation operation) {
    queue.add(operation);
    drive();
  }

  /**
   * Queues a bundle of operations for execution. Does not guarantee delivery. Upon delivery,
   * the client will want to ensure the callback was received and success was true.
   * See execute for these details. This will push operations to the end of the lines.
   */
  public void queue(GattOperationBundle bundle) {
    // Not synchronized as a whole: another thread's operations can land between these, and the
    // first may start before the rest are queued.
    for (GattOperation op : bundle.getOperations()) {
      queue(op);
    }
  }

  /*
   * Drives the next part of the queue
   * Note that unless it's a COMPLETION callback operation, drive() will
   * clear out the current operation and start on the next one in the queue
   * immediately after execution, so don't drive() with COMPLETION unless you
   * don't want new operations running in the meantime for this device.
   */
  private synchronized void drive() {
    if (currentOperation != null) {
      LoggerProvider.getInstance().logNiceToKnow(TAG, "Tried to drive, but current operation was not null: " + currentOperation);
      return;
    }

    if (queue.size() == 0) {
      LoggerProvider.getInstance().logNiceToKnow(TAG, "Tried to drive, but queue was empty");
      currentOperation = null;
      return;
    }

    GattOperation poppedOp = queue.poll();
    LoggerProvider.getInstance().logNiceToKnow(TAG, "Driving Gatt queue, size will be: " + queue.size());
    setCurrentOperation(poppedOp);

    // Only one timeout is kept pending; when it fires it cancels whatever bundle is current at
    // that moment, or just drives if nothing is current.
    if (currentOperationTimeout != null) {
      LoggerProvider.getInstance().logNiceToKnow(TAG, "Cancelling last operation");
      handler.removeCallbacks(currentOperationTimeout);
      currentOperationTimeout = null;
    }
    currentOperationTimeout = new Runnable() {
      @Override
      public void run() {
        cancelCurrentOperationBundle();
      }
    };
    handler.postDelayed(currentOperationTimeout, poppedOp.getTimeoutInMillis());

    // Without a stored gatt the operation stays current without being executed; with automatic
    // reconnect it runs once services are discovered, else its timeout cancels its bundle.
    final BluetoothDevice device = poppedOp.getDevice();
    if (gatts.containsKey(device.getAddress())) {
      execute(gatts.get(device.getAddress()), poppedOp);
    } else if (automaticReconnect) {
      LoggerProvider.getInstance().logUnexpectedError(TAG, "Automatic reconnect, needed to connect back from inside drive");
      connect(device);
    }
  }

  private void setCurrentOperation(GattOperation operation) {
    currentOperation = operation;
  }

  private void execute(BluetoothGatt gatt, GattOperation operation) {
    // Skips an operation that is no longer current, such as one cleared by a timeout or a
    // disconnect.
    if (operation != currentOperation) {
      return;
    }

    if (!operation.hasAvailableCompletionCallback()) {
      completionsOwed.add(gatt.getDevice().getAddress());
    }
    operation.execute(gatt);

    // Operations with no completion callback count as done once issued, so the next one starts at
    // once.
    if (!operation.hasAvailableCompletionCallback()) {
      setCurrentOperation(null);
      drive();
    }
  }

  /**
   * Returns false when the device has no stored connection or the refresh call fails.
   */
  public synchronized boolean refreshDeviceCache(BluetoothDevice device) {
    final BluetoothGatt gatt = gatts.get(device.getAddress());
    if (gatt != null) {
      try {
        // BluetoothGatt#refresh is hidden, so it is reached through reflection
        final Method refresh = gatt.getClass().getMethod("refresh");
        if (refresh != null) {
          return ((Boolean) refresh.invoke(gatt)).booleanValue();
        }
      } catch (Exception e) {
        LoggerProvider.getInstance().logUndesirableError(TAG, "An exception occured while refreshing device");
      }
    }

    return false;
  }

  public void connect(final BluetoothDevice device) {
    // autoConnect false asks for a direct connection; the outcome arrives in
    // onConnectionStateChange.
    device.connectGatt(context, false, new BluetoothGattCallback() {
      @Override
      public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // Status 133 is treated as a failure only when multiDevice is set; otherwise the newState
        // checks below apply.
        if (multiDevice && status == 133) {
          LoggerProvider.getInstance().logUnexpectedError(TAG, "Got the status 133 bug, closing gatt");
          gatt.close();
          disconnect(gatt.getDevice());
          updateConnectionFailedListeners(device);
        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
          LoggerProvider.getInstance().logNiceToKnow(TAG, "Gatt connected to device " + device.getAddress());
          // Stored before service discovery so operations for this device can execute; an operation
          // waiting for this reconnect runs once services are discovered.
          synchronized (GattManager.this) {
            gatts.put(device.getAddress(), gatt);
          }
          gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
          LoggerProvider.getInstance().logNiceToKnow(TAG, "Disconnected from gatt server " + device.getAddress() + " with status " + status);
          gatt.close();
          disconnect(gatt.getDevice());
          updateConnectionFailedListeners(device);
        }
      }

      @Override
      public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        synchronized (GattManager.this) {
          if (automaticReconnect && currentOperation != null && currentOperation.getDevice().getAddress().equals(gatt.getDevice().getAddress())) {
            execute(gatt, currentOperation);
          }
        }
        // Listeners get the discovered services whatever the status value.
        for (ServicesDiscoveredListener listener : servicesDiscoveredListeners) {
          if (listener != null) {
            listener.onServicesDiscovered(gatt.getDevice(), gatt.getServices());
          }
        }
      }

      @Override
      public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        synchronized (GattManager.this) {
          if (completionsOwed.remove(gatt.getDevice().getAddress())) {
            return;
          }
          // The completion callback fires only for read operations that declare one; any read
          // completion then frees the slot, whatever its status.
          if (currentOperation != null
              && currentOperation.hasAvailableCompletionCallback()
              && currentOperation instanceof GattReadOperation
              ) {
            ((GattReadOperation) currentOperation).onRead(characteristic);
          }

          setCurrentOperation(null);
          drive();
        }
      }

      @Override
      public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Write completions, successful or not, end the current operation and start the next.
        synchronized (GattManager.this) {
          if (!completionsOwed.remove(gatt.getDevice().getAddress())) {
            setCurrentOperation(null);
            drive();
          }
        }
      }

      @Override
      public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        final BluetoothDevice device = gatt.getDevice();
        for (CharacteristicChangedListener listener : characteristicChangedListeners) {
          if (listener != null) {
            listener.onCharacteristicChanged(device.getAddress(), characteristic);
          }
        }
      }

      @Override
      public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        synchronized (GattManager.this) {
          if (completionsOwed.remove(gatt.getDevice().getAddress())) {
            return;
          }
          if (currentOperation != null
              && currentOperation.hasAvailableCompletionCallback()
              && currentOperation instanceof GattReadOperation
              ) {

            ((GattReadOperation) currentOperation).onRead(descriptor);
          }

          setCurrentOperation(null);
          drive();
        }
      }

      @Override
      public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        synchronized (GattManager.this) {
          if (!completionsOwed.remove(gatt.getDevice().getAddress())) {
            setCurrentOperation(null);
            drive();
          }
        }
      }
    });
  }

  public synchronized void disconnect(BluetoothDevice device) {
    // Does nothing for a device without a stored connection.
    if (device != null && gatts.containsKey(device.getAddress())) {
      // Drops queued operations for this address, compared case-insensitively, and clears the
      // current operation only if it belongs to this device.
      clearQueue(device);
      gatts.get(device.getAddress()).close();
      gatts.remove(device.getAddress());
      drive();
    }
  }

  private synchronized void clearQueue(BluetoothDevice device) {
    for (Iterator<GattOperation> iter = queue.iterator(); iter.hasNext(); ) {
      GattOperation op = iter.next();
      if (op != null && op.getDevice().getAddress().equalsIgnoreCase(device.getAddress())) {
        iter.remove();
      }
    }
    completionsOwed.removeAll(Collections.singleton(device.getAddress()));
    if (currentOperation != null && currentOperation.getDevice().getAddress().equalsIgnoreCase(device.getAddress())) {
      setCurrentOperation(null);
    }
  }

  public interface ServicesDiscoveredListener {

    void onServicesDiscovered(BluetoothDevice device, List<BluetoothGattService> services);
  }

  public interface ConnectionFailedListener {

    void onConnectionFailed(BluetoothDevice device);
  }

  public interface CharacteristicChangedListener {

    void onCharacteristicChanged(String deviceAddress, BluetoothGattCharacteristic characteristic);
  }

  public synchronized void addServicesDiscoveredListener(ServicesDiscoveredListener listener) {
    // Adding the same listener twice keeps one entry; null entries are skipped when notifying.
    if (!servicesDiscoveredListeners.contains(listener)) {
      servicesDiscoveredListeners.add(listener);
    }
  }

  public synchronized void removeServicesDiscoveredListener(ServicesDiscoveredListener listener) {
    servicesDiscoveredListeners.remove(listener);
  }

  public synchronized void addConnectionFailedListener(ConnectionFailedListener listener) {
    if (!connectionFailedListeners.contains(listener)) {
      connectionFailedListeners.add(listener);
    }
  }

  public synchronized void removeConnectionFailedListener(ConnectionFailedListener listener) {
    connectionFailedListeners.remove(listener);
  }

  public synchronized void addCharacteristicChangedListener(CharacteristicChangedListener listener) {
    if (!characteristicChangedListeners.contains(listener)) {
      characteristicChangedListeners.add(listener);
    }
  }

  public synchronized void removeCharacteristicChangeListener(CharacteristicChangedListener listener) {
    characteristicChangedListeners.remove(listener);
  }

  /**
   * Called for both status 133 and ordinary disconnects.
   */
  private synchronized void updateConnectionFailedListeners(BluetoothDevice device) {
    for (ConnectionFailedListener listener : connectionFailedListeners) {
      if (listener != null) {
        listener.onConnectionFailed(device);
      }
    }
  }
}
