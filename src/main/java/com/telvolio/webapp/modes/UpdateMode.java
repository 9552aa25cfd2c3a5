/*
 * Gson target for the getUpdateInfo reply; field names match its JSON keys.
 */
package com.telvolio.webapp.modes;

public class UpdateMode {
    public int versionCode;
    public String versionName;
    public String downloadUrl;
    public String description;
}
