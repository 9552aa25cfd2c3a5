/*
 * Parsed login link: the platform type and the page function to call back.
 */
package com.telvolio.webapp.modes;

public class LoginItem {
    public String type;
    public String callback;
}
