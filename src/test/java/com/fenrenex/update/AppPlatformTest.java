/*
 * Tests the store version check in AppPlatform. One case calls checkAppVersion and, a second
 * later, expects no stored check time and no new version flagged. The other serves a store-like
 * page from a local HttpServer, builds AppPlatform through its private constructor and points
 * requestURL at that page. The request finishes asynchronously, so waitFor polls the stored check
 * time and then idles the main looper to run what was posted back.
 */
package com.fenrenex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.fenrenex.R;
import com.fenrenex.utils.SPUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AppPlatformTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void waitFor(Context context, String key) throws InterruptedException {
        // Polls every 50 ms, up to 100 times (about 5 s), until the key is non-zero. It then waits
        // 300 ms more and runs the main looper.
        for (int i = 0; i < 100 && (long) SPUtils.get(context, key, 0L) == 0L; i++) Thread.sleep(50);
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unreachableStoreLeavesTheCheckForLater() throws InterruptedException {
        AppPlatform.checkAppVersion(context, AppPlatform.APP_GOOGLE);
        Thread.sleep(1000);
        assertEquals(0L, SPUtils.get(context, "check_app_version_time", 0L));
        assertFalse((boolean) SPUtils.get(context, "has_new_app_version", false));
    }

    /** The store page's version (installed: 1.0.0) is read from a page served on this machine. */
    private boolean storeSays(String version) throws Exception {
        // The version string sits second in the callback's data array.
        String page = "<script>AF_initDataCallback({key: 'ds:5', hash: '7', data:[\"x\",\"" + version + "\",3]});</script>";
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The check time is reset to 0 before each call, so waitFor waits for this request's
            // write rather than one left by an earlier call.
            SPUtils.put(context, "check_app_version_time", 0L);
            Constructor<AppPlatform> constructor = AppPlatform.class.getDeclaredConstructor(Context.class, int.class);
            constructor.setAccessible(true);
            AppPlatform platform = constructor.newInstance(context, AppPlatform.APP_GOOGLE);
            platform.requestURL("http://127.0.0.1:" + server.getAddress().getPort() + "/details");
            waitFor(context, "check_app_version_time");
            return (boolean) SPUtils.get(context, "has_new_app_version", false);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void storePageVersionIsComparedWithTheInstalledOne() throws Exception {
        // 1.0.1 is newer and shows an update dialog. 1.0.0 equals the installed version and 0.9.12
        // is older, so both leave the flag false; 0.9.12 also shows that a longer last part does
        // not make a version newer.
        assertTrue(storeSays("1.0.1"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(storeSays("1.0.0"));
        assertFalse(storeSays("0.9.12"));
    }
}
