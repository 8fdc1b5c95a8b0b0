/*
 * Robolectric test that runs a local HttpServer and counts its requests to see which downloads
 * ResourceDownloader actually sends. The malformed, wrong-prefix and wrong-extension URLs must not
 * reach the server at all. A path using ".." is fetched but must not be written outside the files
 * directory. When read-storage permission is denied, nothing is fetched. A write that fails
 * because a file sits where a folder belongs is fetched but must not be recorded as cached.
 */
package app.webcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderTest {

    @Test
    public void refusesWhatIsNotAVersionedCacheableResourceOrLeavesTheFilesDir() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system choose a free loopback port, which is read back when building
        // site.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            // The length 3 matches the three bytes of "png" written next.
            ex.sendResponseHeaders(200, 3);
            ex.getResponseBody().write("png".getBytes());
            ex.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            ResourceDownloader downloader = new ResourceDownloader(app);
            String site = "http://127.0.0.1:" + server.getAddress().getPort();
            // Refused inputs: no query, an empty query, versions of 9 and 11 characters, H5/h5
            // prefixes, and js, json and txt files.
            String[] refused = {"/game/a.png", "/game/a.png?", "/game/a.png?012345678", "/game/a.png?01234567890",
                    "/H5/a.png?0123456789", "/h5/a.png?0123456789", "/game/a.js?0123456789",
                    "/game/a.json?0123456789", "/game/a.txt?0123456789"};
            for (String url : refused) {
                downloader.download(site + url);
            }
            // Zero hits means every refused URL was rejected before any request was made.
            assertEquals(0, hits.get());

            File files = new File(downloader.getFilesDir(app));
            new File(files, "game").mkdirs(); // as an earlier download of /game/... leaves it
            downloader.download(site + "/game/../../escape.png?0123456789");
            // The traversal URL is fetched (one hit), but the assertion below expects no file one
            // level above the files directory.
            assertEquals(1, hits.get());
            assertFalse(new File(files.getParentFile(), "escape.png").exists());

            shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            downloader.download(site + "/game/a.png?0123456789");
            // The count is unchanged, so without the permission no request is sent.
            assertEquals(1, hits.get());

            // A write that fails (a file where its folder should be) records nothing.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            new File(files, "busy").createNewFile();
            String busy = site + "/busy/busy.png?0123456789";
            downloader.download(busy);
            // The second hit shows the request went out even though writing the file failed.
            assertEquals(2, hits.get());
            assertFalse(CacheKeyUtil.isCached(Uri.parse(busy)));
        } finally {
            // Stops with no delay for exchanges still in progress.
            server.stop(0);
        }
    }
}
