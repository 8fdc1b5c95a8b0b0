/*
 * Calls WebResourceInterceptor.buildResponse directly after planting entries in the static
 * ResourceManager.entryMap, to check when a recorded resource is served. record keys an entry the
 * same way the cache does, and build prefixes a dummy host so that only the path and query matter.
 */
package app.webcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import app.game.web.cache.data.entry.CacheEntry;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebResourceInterceptorTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void servesOnlyTheRecordedVersionFromInsideItsPlace() throws Exception {
        record("/res/img/loading.png", "assets");
        assertNotNull(build("/res/img/loading.png?2024010101"));
        // Only the recorded version in the query is served; any other version gets null.
        assertNull(build("/res/img/loading.png?2024010102"));
        // A recorded asset that is missing is not served and its entry no longer matches.
        CacheEntry gone = record("/res/img/gone.png", "assets");
        assertNull(build("/res/img/gone.png?2024010101"));
        // The failed lookup rewrites the entry's version to "-1".
        assertEquals("-1", gone.version);

        // sdCard entries are read from under this directory, so files are written there by their
        // path.
        String files = WebResourceInterceptor.getCacheDir(app);
        write(new File(files, "game/a.png"), "inside");
        record("/game/a.png", "sdCard");
        assertEquals("inside", new String(build("/game/a.png?2024010101").getData().readAllBytes()));
        // A path that leads out of the files dir is not served, though the file is there.
        write(new File(new File(files).getParentFile(), "secret.png"), "outside");
        // The two dot segments climb from game/ past the files dir to its parent, where secret.png
        // was written.
        record("/game/../../secret.png", "sdCard");
        assertNull(build("/game/../../secret.png?2024010101"));
    }

    private static CacheEntry record(String path, String location) {
        CacheEntry entry = new CacheEntry();
        // Every record uses version 2024010101, the version the build calls ask for.
        entry.key = CacheKeyUtil.md5Key(path).substring(0, 10);
        entry.version = "2024010101";
        entry.location = location;
        ResourceManager.entryMap.put(entry.key, entry);
        return entry;
    }

    private WebResourceResponse build(String pathAndQuery) {
        return WebResourceInterceptor.create().buildResponse(app, Uri.parse("http://h" + pathAndQuery));
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }
}
