/*
 * Gson target for the reply of getAdvInfo: a picture URL and a link URL.
 */
package com.telvolio.webapp.modes;

public class AdveMode {
    public String picUrl;
    public String linkUrl;
}
