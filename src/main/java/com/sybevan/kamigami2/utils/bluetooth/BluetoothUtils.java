/*
 * Parses raw Bluetooth LE advertisement scan records into length, type and data records, and turns
 * bytes into uppercase hex. getCompanyId and getAdRecord parse the whole record on every call and
 * return the first record whose type matches the requested Type code, or null if none does.
 * parseUUID and parseCompanyId slice a hex string without dashes.
 */
package com.sybevan.kamigami2.utils.bluetooth;

import android.support.annotation.Nullable;

import com.sybevan.kamigami2.utils.logging.LoggerProvider;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper functions for bluetooth tasks.
 */
public class BluetoothUtils {
  private static final String TAG = "BluetoothUtils";
  protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

  public static class AdRecord {

    public enum Type {
      MANUFACTURER_SPECIFIC(-1);

      private final int code;

      private Type(int code) {
        this.code = code;
      }

      public int getCode() {
        return code;
      }
    }

    private int length; // value of the length byte: covers the type byte and the data
    private int type;
    private String data;

    public int getType() {
      return type;
    }

    public AdRecord(int length, int type, byte[] data) {
      String rawData = "";
      try {
        rawData = new String(data, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

      this.length = length;
      this.type = type;
      // The data is stored as hex, two characters per byte, so getCompanyId's first four
      // characters are the first two data bytes.
      this.data = BluetoothUtils.bytesToHex(data);
    }

    public String toString() {
      return "Length: " + this.length + " Type : " + this.type + " Data : " + this.data;
    }

    /**
     * Parse all records in a scan record.
     */
    public static List<AdRecord> parseScanRecord(byte[] scanRecord) {
      List<AdRecord> records = new ArrayList<AdRecord>();

      int index = 0;
      while (index < scanRecord.length) {
        // Masking makes the length byte unsigned (0 to 255), so it can be used as a count.
        int length = scanRecord[index++] & 0xFF;
        //Done once we run out of records
        if (length == 0) break;
        //Done if the record has no room left for its type byte
        if (index >= scanRecord.length) break;

        // The type byte stays signed, so 0xFF is read as -1, which is what MANUFACTURER_SPECIFIC's
        // code compares against.
        int type = scanRecord[index];
        //Done if our record isn't a valid type
        if (type == 0) break;

        // The data is the bytes after the type byte, up to length. For example, 03 FF 4C 00 gives
        // length 3, type -1 and data {4C, 00}, and index moves from 1 to 4. If a record runs past
        // the array, copyOfRange pads the data with zero bytes.
        byte[] data = Arrays.copyOfRange(scanRecord, index + 1, index + length);

        records.add(new AdRecord(length, type, data));
        //Advance
        index += length;
      }

      return records;
    }
  }

  public static String parseUUID(String uuidWithoutDashes) {
    if (uuidWithoutDashes == null) {
      return null;
    }

    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < uuidWithoutDashes.length(); i++) {
      sb.append(uuidWithoutDashes.charAt(i));
      // Example: a 36-character input gets a dash after characters 12, 16, 20 and 24. Dropping the
      // first four characters then leaves an 8-4-4-4-12 layout.
      if (i == 11 || i == 15 || i == 19 || i == 23) {
        sb.append("-");
      }
    }

    return sb.toString().substring(4);
  }

  public static String parseCompanyId(String uuidWithoutDashes) {
    return uuidWithoutDashes.substring(0, 4);
  }

  public static String getCompanyId(AdRecord.Type type, byte[] scanRecord) {
    List<AdRecord> records = AdRecord.parseScanRecord(scanRecord);

    for (AdRecord record : records) {
      if (record.getType() == type.getCode()) {
        return record.data.substring(0, 4);
      }
    }

    return null;
  }

  @Nullable
  public static String getAdRecord(AdRecord.Type type, byte[] scanRecord) {
    List<AdRecord> records = AdRecord.parseScanRecord(scanRecord);

    for (AdRecord record : records) {
      if (record.getType() == type.getCode()) {
        return record.data;
      }
    }

    return null;
  }

  public static void printScanRecord(byte[] scanRecord) {
    List<AdRecord> records = AdRecord.parseScanRecord(scanRecord);

    // This only logs when no records were parsed; the records themselves are never printed.
    if (records.size() == 0) {
      LoggerProvider.getInstance().logUnexpectedError(TAG, "Scan Record Empty");
    }
  }

  public static String bytesToHex(byte[] bytes) {
    char[] hexChars = new char[bytes.length * 2];
    for (int j = 0; j < bytes.length; j++) {
      // Masking keeps negative bytes positive: -1 becomes 255, which gives "FF". For 0x4C, 76 >>>
      // 4 is 4 and 76 & 0x0F is 12, which gives "4C".
      int v = bytes[j] & 0xFF;
      hexChars[j * 2] = hexArray[v >>> 4];
      hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    }
    return new String(hexChars);
  }
}
