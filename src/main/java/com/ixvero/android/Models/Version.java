/*
 * Holds whether an update is required and the latest version string.
 */
package com.ixvero.android.Models;

public class Version {
    public boolean update_is_required;
    public String latest_version;
}
