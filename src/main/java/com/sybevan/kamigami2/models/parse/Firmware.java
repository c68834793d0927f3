/*
 * Read-only accessors for a firmware release's enabled flag, URL, minimum build and version.
 */
package com.sybevan.kamigami2.models.parse;

public interface Firmware {
    boolean isEnabled();

    String getUrl();

    int getMinAndroidAppBuild();

    String getVersion();

}
