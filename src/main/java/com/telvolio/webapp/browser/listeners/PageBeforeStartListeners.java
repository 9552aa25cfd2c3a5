/*
 * Declares no members; it is a plain empty class.
 */
package com.telvolio.webapp.browser.listeners;

public class PageBeforeStartListeners {
}
