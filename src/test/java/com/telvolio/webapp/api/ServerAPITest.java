/*
 * Checks the Retrofit client built by MainApplication against a local MockWebServer. getAdvInfo
 * and getUpdateInfo each take a full URL and an app ID, and send the app ID as the form body
 * appid=app1. Their JSON answers must parse into AdveMode and UpdateMode.
 */
package com.telvolio.webapp.api;

import static org.junit.Assert.assertEquals;

import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.modes.UpdateMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ServerAPITest {

    @Test
    public void callsPostAppidAndParseTheAnswers() throws Exception {
        ServerAPI api = ((MainApplication) RuntimeEnvironment.getApplication()).serverAPI;
        try (MockWebServer server = new MockWebServer()) {
            // Responses are served in enqueue order, so the first call gets the picUrl body and
            // the second gets the update body.
            server.enqueue(new MockResponse().setBody("{\"picUrl\":\"p.png\",\"linkUrl\":\"l\"}"));
            server.enqueue(new MockResponse().setBody("{\"versionCode\":3,\"versionName\":\"1.3\","
                    + "\"downloadUrl\":\"a.apk\",\"description\":\"d\"}"));
            assertEquals("p.png", api.getAdvInfo(server.url("/adv").toString(), "app1").execute()
                    .body().picUrl);
            UpdateMode update = api.getUpdateInfo(server.url("/update").toString(), "app1")
                    .execute().body();
            assertEquals(3, update.versionCode);
            assertEquals("a.apk", update.downloadUrl);
            // takeRequest returns the requests in arrival order, matching the two calls; each must
            // be a POST with User-Agent App android.
            for (String path : new String[]{"/adv", "/update"}) {
                RecordedRequest request = server.takeRequest();
                assertEquals("POST " + path, request.getMethod() + " " + request.getPath());
                assertEquals("App android", request.getHeader("User-Agent"));
                assertEquals("appid=app1", request.getBody().readUtf8());
            }
        }
    }
}
