/*
 * Manages firmware updates for a device over Bluetooth. It keeps a folder of firmware zip files in
 * the external cache and copies the bundled firmware into it on construction. The newest zip,
 * judged by modification time, supplies both the version used in comparisons and the file sent
 * through the Nordic DFU service. The instance also acts as the broadcast receiver for DFU
 * progress and error broadcasts. It turns those broadcasts into status changes and calls on one
 * listener. Broadcasts only arrive after addFirmwareUploadListener has registered the instance, so
 * call it before uploadFirmware.
 */
package com.sybevan.kamigami2.managers.firmware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.utils.bluetooth.dfu.DfuService;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;
import com.sybevan.kamigami2.utils.version.VersionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.error.GattError;

/**
 * Extends BroadcastReceiver so that the manager itself can be registered with
 * LocalBroadcastManager and get the DFU service's broadcasts in onReceive.
 */
public class DefaultFirmwareManager extends BroadcastReceiver implements FirmwareManager {

    private static final String TAG = "DefaultFirmwareManager";
    private static final String FIRMWARE_DIRECTORY = "/firmwares";

    private final Context context;
    /**
     * Stays empty when no firmware folder could be found or made; copyBundledFirmware checks for
     * this and then does nothing.
     */
    private String firmwareDirPath = "";

    private FirmwareUploadStatus status = FirmwareUploadStatus.NONE;

    /**
     * Static, so all instances share it; it stays "0.0" until a bundled copy finishes without
     * error, and it is the fallback version when no zip file is found.
     */
    private static String localFirmwareVersion = "0.0";

    @Nullable
    private FirmwareUploadListener listener;

    public DefaultFirmwareManager(Context context) {
        this.context = context;

        // Firmware files are kept in a folder inside the external cache directory.
        if (context.getExternalCacheDir() != null) {
            String path = context.getExternalCacheDir().getAbsolutePath() + FIRMWARE_DIRECTORY;
            File firmwareDir = new File(path);

            // mkdir makes only the last folder, which works here because getExternalCacheDir was
            // just checked to be non-null.
            if (firmwareDir.exists()) {
                firmwareDirPath = path;
            } else {
                if (firmwareDir.mkdir()) {
                    firmwareDirPath = path;
                } else {
                    LoggerProvider.getInstance()
                            .logUnexpectedError(TAG, "Failed to create firmware directory");
                }
            }
        } else {
            LoggerProvider.getInstance()
                    .logUnexpectedError(TAG, "Failed to locate external cache dir");
        }

        copyBundledFirmware();
    }

    public FirmwareUploadStatus getStatus() {
        return status;
    }

    /**
     * Streams the raw resource into the firmware folder and records its version only after the
     * whole copy succeeds.
     */
    private void copyBundledFirmware() {
        if (!TextUtils.isEmpty(firmwareDirPath)) {
            // Copy the bundled firmware into the local firmware directory
            // where the FirmwareManager will be able to use it.

            InputStream inputStream = context.getResources().openRawResource(R.raw.firmware_bundle);
            FileOutputStream fileStream = null;

            try {
                // Writes to "<firmware folder>/2.0.2.zip", replacing any earlier copy; every
                // construction rewrites the file and so gives it a fresh modification time.
                fileStream = new FileOutputStream(pathForVersion("2.0.2"));

                byte[] buffer = new byte[1024];
                int bytesRead;

                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // bytesRead bytes actually filled.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    fileStream.write(buffer, 0, bytesRead);
                }
                localFirmwareVersion = "2.0.2";
            } catch (FileNotFoundException e) {
                LoggerProvider.getInstance()
                        .logUnexpectedError(TAG, "Failed to open bundle file: " + e);
            } catch (IOException e) {
                LoggerProvider.getInstance()
                        .logUnexpectedError(TAG, "Failed to copy data from bundle: " + e);
            } finally {
                // Both streams are closed whether or not the copy succeeded; fileStream is null if
                // opening the output file failed.
                try {
                    inputStream.close();

                    if (fileStream != null) {
                        fileStream.close();
                    }
                } catch (IOException e) {
                    LoggerProvider.getInstance()
                            .logUnexpectedError(TAG, "Could not close input/output streams: " + e);
                }
            }
        }
    }

    /**
     * For example, with folder "/cache/firmwares" and version "2.0.2", this gives
     * "/cache/firmwares/2.0.2.zip".
     */
    private String pathForVersion(String version) {
        return firmwareDirPath + "/" + version + ".zip";
    }

    /**
     * Hands the device's version and the newest local version to
     * VersionUtils.versionStrictlyBefore, so this is true only when that check finds the device
     * version earlier.
     */
    public boolean newFirmwareAvailable(String deviceVersion) {
        String latestLocalVersion = latestLocalFirmwareVersion();
        return VersionUtils.versionStrictlyBefore(deviceVersion, latestLocalVersion);
    }

    public void uploadFirmware(String deviceAddress, String deviceName) {
        File firmware = latestLocalFirmware();
        // With no zip to send, the failure goes only to a listener if one is set, and status is
        // left as it was.
        if (firmware == null) {
            if (listener != null) {
                listener.firmwareUploadFailure("Could not find the firmware file to upload");
            }

            return;
        }

        DfuServiceInitiator starter = new DfuServiceInitiator(deviceAddress);
        // The four UUIDs are read from string resources; UUID.fromString throws
        // IllegalArgumentException if a resource is not in UUID form.
        UUID DFU_SERVICE_UUID = UUID.fromString(context.getResources()
                .getString(R.string.NORDIC_DFU_service_uuid));
        UUID DFU_CONTROL_POINT_UUID = UUID.fromString(context.getResources()
                .getString(R.string.NORDIC_DFU_control_point_uuid));
        UUID DFU_PACKET_UUID = UUID.fromString(context.getResources()
                .getString(R.string.NORDIC_DFU_packet_uuid));
        UUID DFU_VERSION_UUID = UUID.fromString(context.getResources()
                .getString(R.string.NORDIC_DFU_version_uuid));

        // The custom UUIDs apply to legacy DFU, and setDisableNotification(true) stops the DFU
        // service from showing its own progress notification; start then launches DfuService.
        starter.setDeviceName(deviceName)
                .setZip(firmware.getAbsolutePath())
                .setCustomUuidsForLegacyDfu(DFU_SERVICE_UUID,
                        DFU_CONTROL_POINT_UUID,
                        DFU_PACKET_UUID,
                        DFU_VERSION_UUID)
                .setDisableNotification(true)
                .start(context, DfuService.class);

        if (listener != null) {
            listener.firmwareUploadProgress(0);
        }
        // INITIATED holds until the first status broadcast comes in through onReceive.
        status = FirmwareUploadStatus.INITIATED;
    }

    /**
     * Registers this receiver for the progress and error actions, which onReceive needs to get any
     * broadcasts at all.
     */
    public void addFirmwareUploadListener(FirmwareUploadListener listener) {
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(this, generateDfuUpdateIntentFilter());
        this.listener = listener;
    }

    /**
     * The argument is not compared with the stored listener; whatever listener is held is cleared
     * and the receiver is unregistered.
     */
    public void removeFirmwareUploadListener(FirmwareUploadListener listener) {
        this.listener = null;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Nullable
    private File[] allFirmwares() {
        try {
            // Lists only names ending in ".zip"; listFiles returns null when the path cannot be
            // listed, and callers read null as no firmware.
            return new File(firmwareDirPath).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".zip");
                }
            });
        } catch (NullPointerException e) {
            LoggerProvider.getInstance().logException(TAG, e);
            return null;
        }
    }

    // Version taken from the newest firmware file name, or the bundled version if there is none.
    private String latestLocalFirmwareVersion() {
        File firmware = latestLocalFirmware();

        if (firmware != null) {
            Uri uri = Uri.parse(firmware.getPath());
            // The version is the file name before the first underscore, without ".zip":
            // "2.0.2.zip" gives "2.0.2" and "2.1.0_beta.zip" gives "2.1.0".
            return uri.getLastPathSegment().replace(".zip", "").split("_")[0];
        }

        return localFirmwareVersion;
    }

    @Nullable
    private File latestLocalFirmware() {
        File[] firmwares = allFirmwares();
        if (firmwares != null && firmwares.length > 0) {
            // Sorts newest first by lastModified, so index 0 is the most recently written zip;
            // equal times keep no set order between them.
            Arrays.sort(firmwares, new Comparator<File>() {
                @Override
                public int compare(File first, File second) {
                    if (first.lastModified() > second.lastModified()) {
                        return -1;
                    } else if (first.lastModified() < second.lastModified()) {
                        return 1;
                    }
                    return 0;
                }
            });

            return firmwares[0];
        }

        return null;
    }

    // Method that generates the intent filters where we will act upon.
    private static IntentFilter generateDfuUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DfuBaseService.BROADCAST_PROGRESS);
        intentFilter.addAction(DfuBaseService.BROADCAST_ERROR);
        return intentFilter;
    }

    /**
     * Changes status only while a listener is set, but always logs the GATT error for an error
     * broadcast.
     */
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (listener != null) {
            int progress;

            switch (action) {
                case DfuBaseService.BROADCAST_PROGRESS:
                    // EXTRA_DATA holds either a percentage or a negative status code; it defaults
                    // to 0 when missing.
                    progress = intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0);
                    if (progress < 0) { // negative values are status codes
                        // Negative codes that are not listed here are ignored and leave status
                        // unchanged.
                        switch (progress) {
                            case DfuBaseService.PROGRESS_CONNECTING:
                                status = FirmwareUploadStatus.CONNECTING;
                                listener.firmwareUploadProgressStatus(status);
                                break;
                            case DfuBaseService.PROGRESS_STARTING:
                                status = FirmwareUploadStatus.STARTING;
                                listener.firmwareUploadProgressStatus(status);
                                break;
                            case DfuBaseService.PROGRESS_ENABLING_DFU_MODE:
                                status = FirmwareUploadStatus.ENABLING_UPLOAD_SERVICE;
                                listener.firmwareUploadProgressStatus(status);
                                break;

                            case DfuBaseService.PROGRESS_DISCONNECTING:
                                status = FirmwareUploadStatus.DISCONNECTING;
                                listener.firmwareUploadProgressStatus(status);
                                break;
                            case DfuBaseService.PROGRESS_VALIDATING:
                                status = FirmwareUploadStatus.VALIDATING;
                                listener.firmwareUploadProgressStatus(status);
                                break;

                            case DfuBaseService.PROGRESS_COMPLETED:
                                status = FirmwareUploadStatus.NONE;
                                // Reports the version of the newest local zip as the device's new
                                // version, found again at the moment completion arrives.
                                listener.firmwareUploadSuccess(latestLocalFirmwareVersion());
                                break;

                            case DfuBaseService.PROGRESS_ABORTED:
                                status = FirmwareUploadStatus.NONE;
                                String message = "Upload failed because it was aborted";
                                LoggerProvider.getInstance().logUndesirableError(TAG, message);
                                listener.firmwareUploadFailure(message);
                                break;
                        }
                    } else {
                        // Percentages go straight to the listener; status is not changed by them.
                        listener.firmwareUploadProgress(progress);
                    }
                    break;
                case DfuBaseService.BROADCAST_ERROR:
                    status = FirmwareUploadStatus.NONE;
                    listener.firmwareUploadFailure("Upload failed");
                    break;
            }
        }

        // Runs even when no listener is set; the error code comes from EXTRA_DATA and is turned
        // into text by GattError.parse.
        if (action.equalsIgnoreCase(DfuBaseService.BROADCAST_ERROR)) {
            int errorCode = intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0);
            LoggerProvider.getInstance()
                    .logUnexpectedError(TAG, "Failed to upload DFU because " + GattError.parse(errorCode));
        }
    }
}
