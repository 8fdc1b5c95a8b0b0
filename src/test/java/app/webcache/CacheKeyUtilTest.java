/*
 * Robolectric tests of CacheKeyUtil. md5Key is expected to hash the part of a path after its
 * second slash and to return null when there is no second slash. isCached is expected to be true
 * only when the URL's key and version match an entry in ResourceManager.entryMap.
 */
package app.webcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.game.web.cache.data.entry.CacheEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheKeyUtilTest {

    @Test
    public void keyIsThePaddedMd5OfThePathAfterItsSecondSlash() {
        // md5("img/a7.png") = 83 01 f2 ...: the byte 01 keeps its leading zero.
        assertEquals("8301f256bb3bb2ee389f0c0c7ced85f0", CacheKeyUtil.md5Key("/game/img/a7.png"));
        // "/a7.png" has only one slash, so there is no second one to cut after.
        assertNull(CacheKeyUtil.md5Key("/a7.png"));
        assertNull(CacheKeyUtil.md5Key("a7.png"));
    }

    @Test
    public void onlyTheRecordedTenCharacterVersionIsCached() {
        CacheEntry entry = new CacheEntry();
        // The first ten characters of the md5Key above for /game/img/a7.png.
        entry.key = "8301f256bb";
        entry.version = "0123456789";
        entry.location = "sdCard";
        // entryMap is static and shared across tests, which is why the entry is removed again in
        // finally.
        ResourceManager.entryMap.put(entry.key, entry);
        try {
            assertTrue(CacheKeyUtil.isCached(Uri.parse("http://h/game/img/a7.png?0123456789")));
            // Same path and same length, but the version differs from the recorded one.
            assertFalse(CacheKeyUtil.isCached(Uri.parse("http://h/game/img/a7.png?9876543210")));
            assertFalse(CacheKeyUtil.isCached(Uri.parse("http://h/game/img/a7.png?012345678")));
            // A second "?" makes the URL fail the one-query form, even though the version before
            // it matches.
            assertFalse(CacheKeyUtil.isCached(Uri.parse("http://h/game/img/a7.png?0123456789?x")));
            // A different file name gives a different key, so no entry is found.
            assertFalse(CacheKeyUtil.isCached(Uri.parse("http://h/game/img/a8.png?0123456789")));
        } finally {
            ResourceManager.entryMap.remove(entry.key);
        }
    }
}
