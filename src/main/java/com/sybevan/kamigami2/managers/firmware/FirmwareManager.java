package com.sybevan.kamigami2.managers.firmware;

public interface FirmwareManager {

    /**
     * NONE is the idle state. It holds before any upload and again after completion, abort or
     * error.
     */
    enum FirmwareUploadStatus {
        NONE("None"),
        INITIATED("Initiated"),
        CONNECTING("Connecting"),
        STARTING("Starting"),
        ENABLING_UPLOAD_SERVICE("Enabling upload service"),
        VALIDATING("Validating"),
        DISCONNECTING("Disconnecting"),
        ;

        private final String status;

        FirmwareUploadStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    interface FirmwareUploadListener {

        /**
         * Receives the version of the newest local firmware file, or the bundled version when no
         * file is found.
         */
        void firmwareUploadSuccess(String newVersion);

        void firmwareUploadFailure(String errorMessage);

        void firmwareUploadProgressStatus(FirmwareUploadStatus status);

        /**
         * Percent values are 0 or higher. Negative service codes arrive through
         * firmwareUploadProgressStatus, success or failure instead.
         */
        void firmwareUploadProgress(int percent);

    }

    /**
     * Reflects the last status code received; INITIATED until the first code arrives.
     */
    FirmwareUploadStatus getStatus();

    /**
     * Checks if the firmware version specified represents an outdated version.
     *
     * @param firmwareVersion String version to be checked
     * @return True if the firmware version specified is outdated. No otherwise.
     */
    boolean newFirmwareAvailable(String firmwareVersion);

    /**
     * Starts a firmware upload to a device specified by its address and
     * the local name.
     *
     * @param deviceAddress Address of the device
     * @param deviceName Local name of the device
     */
    void uploadFirmware(String deviceAddress, String deviceName);

    /**
     * Add a firmware upload listener for firmware updates
     * @param listener @FirmwareUploadListener
     */
    void addFirmwareUploadListener(FirmwareUploadListener listener);

    /**
     * Remove a firmware upload listener for firmware updates.
     * @param listener @FirmwareUploadListener
     */
    void removeFirmwareUploadListener(FirmwareUploadListener listener);
}
