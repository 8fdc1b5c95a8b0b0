/*
 * Runs WebViewActivity under Robolectric with a local HttpServer on the loopback address as the
 * origin. It calls the web view client's shouldInterceptRequest directly to check the resource
 * cache in three stages, in order. First, an entry loaded from the bundled config is served from
 * assets without a network hit. Second, an unknown resource returns null, is downloaded, is
 * recorded and is then served from local storage. Third, stopping the activity persists the static
 * ResourceManager.entryMap, and a fresh init reloads it.
 */
package app.webcache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.game.web.cache.data.entry.CacheEntry;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.fyxd.R;
import com.brabevel.sdk.BrabevelSdk;
import com.ralvenor.huanling.activity.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The game web view's resource cache, from WebViewActivity's start to its stop. */
public class ResourceManagerTest extends AppTestBase {

    @Test
    public void cachedResourcesAreServedNewOnesDownloadedAndEntriesSavedOnStop() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the OS pick a free port. The handler counts hits so the test can prove which
        // requests reached the network, and it answers each path with "png:" plus that path, which
        // the later assertions compare against.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            byte[] body = ("png:" + ex.getRequestURI().getPath()).getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String site = "http://127.0.0.1:" + server.getAddress().getPort();
            // entryMap is static and keeps what earlier tests put in it, so it is emptied to make
            // the load from assets observable.
            ResourceManager.entryMap.clear();
            BrabevelSdk.getInstance().setInitialized(false); // no user centre showing
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            ActivityController<WebViewActivity> game = Robolectric.buildActivity(WebViewActivity.class).setup();
            WebView web = game.get().findViewById(R.id.webview);

            // Nothing saved yet: the entries come from assets/resConfig.txt.
            waitFor(() -> ResourceManager.entryMap.containsKey("b13a42dfc0"));
            // The query string carries the version and must match the recorded one for the bundled
            // asset to be served; hits staying 0 shows the server was never asked.
            WebResourceResponse asset = intercept(web, site + "/res/img/loading.png?2024010101");
            assertArrayEquals(read(app.getAssets().open("res/img/loading.png")), read(asset.getData()));
            assertEquals(0, hits.get());

            // Not cached: goes to the network, is downloaded and recorded, then served from the files dir.
            String hero = site + "/game/img/hero.png?1234567890";
            // hits is already 1 when this returns null, so the miss started the download during
            // the call.
            assertNull(intercept(web, hero));
            assertEquals(1, hits.get());
            // Entries are keyed by the first 10 characters of the MD5 key of the path alone,
            // without the query; "sdCard" marks a copy kept under the files dir.
            String key = CacheKeyUtil.md5Key("/game/img/hero.png").substring(0, 10);
            assertEquals("sdCard", ResourceManager.entryMap.get(key).location);
            // The second request is answered from the stored copy: the body matches the server's
            // and hits stays at 1.
            assertEquals("png:/game/img/hero.png", new String(read(intercept(web, hero).getData())));
            assertEquals(1, hits.get());

            // Stopping the game saves the entries; the next start loads them from the saved state.
            game.pause().stop();
            // Clearing the map and calling init directly reloads from what the stop saved, as a
            // new start would, without building a second activity.
            ResourceManager.entryMap.clear();
            ResourceManager.init(app);
            waitFor(() -> ResourceManager.entryMap.containsKey(key));
            CacheEntry saved = ResourceManager.entryMap.get(key);
            // The version comes from the hero URL's query and the path is kept without it, so the
            // entry survives the round trip intact.
            assertEquals("1234567890", saved.version);
            assertEquals("/game/img/hero.png", saved.path);
            assertEquals("2024010101", ResourceManager.entryMap.get("b13a42dfc0").version);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Builds a minimal GET request and hands it straight to the client the activity installed on
     * the web view, with no page load involved.
     */
    private static WebResourceResponse intercept(WebView web, String url) {
        Uri uri = Uri.parse(url);
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request);
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream s = in) {
            return s.readAllBytes();
        }
    }
}
