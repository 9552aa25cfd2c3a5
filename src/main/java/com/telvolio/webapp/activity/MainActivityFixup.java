/*
 * Launcher entry screen; it adds nothing to WebActivity, so it opens ServerAPI.BASE_URL.
 */
package com.telvolio.webapp.activity;

public class MainActivityFixup extends WebActivity {
}
