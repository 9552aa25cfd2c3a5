/*
 * A WebActivity with no added behavior; OverrideUrlUtilsTest expects links to other hosts to open
 * in it.
 */
package com.telvolio.webapp.activity;

public class ThirdpartyActivity extends WebActivity {
}
