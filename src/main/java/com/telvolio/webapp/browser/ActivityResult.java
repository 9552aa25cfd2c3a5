/*
 * Hands a file chooser result to the Browser's pending upload callback: the picked Uri on
 * RESULT_OK with data, otherwise null. The callback is then cleared so it answers only once, and
 * results with other request codes are ignored.
 */
package com.telvolio.webapp.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityResult {

    public ActivityResult(Context context) {
    }

    public void onActivityResult(Browser browser, int requestCode, int resultCode, Intent data) {
        if (requestCode != Browser.FILECHOOSER_RESULTCODE || browser.mUploadMessage == null) {
            return;
        }
        browser.mUploadMessage.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ?
                data.getData() : null);
        browser.mUploadMessage = null;
    }
}
