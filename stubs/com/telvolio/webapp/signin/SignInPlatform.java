/*
 * Stand-in for the sign-in platforms (QQ, WeChat, ...). The platforms' SDKs and services are
 * not rebuilt here: sign-in answers "not signed in" (null). Only a test's own call to
 * setSignedInUser may set a signed-in user.
 */
package com.telvolio.webapp.signin;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class SignInPlatform {
    private static final Map<String, Map<String, String>> signedInUsers = new HashMap<>();

    private SignInPlatform() {
    }

    /* The user signed in on the platform, or null when nobody is. */
    public static Map<String, String> signIn(Context context, String platform) {
        return signedInUsers.get(platform);
    }

    /* For tests only. */
    public static void setSignedInUser(String platform, Map<String, String> user) {
        signedInUsers.put(platform, user);
    }
}
