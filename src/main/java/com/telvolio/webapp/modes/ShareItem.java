/*
 * Share request; share sends content and url joined by one space.
 */
package com.telvolio.webapp.modes;

public class ShareItem {
    public String title;
    public String content;
    public String url;
}
