/*
 * Checks the request signing in JsonUtil and ApiClient, that HttpClient's post gives up on a
 * server that never replies, and that DeviceUtils reads back an encrypted file it wrote. The
 * encryption test swaps AesCipher's static ciphers and restores them in finally, because static
 * fields outlive the test.
 */
package com.brabevel.sdk.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.brabevel.fyxd.AppTestBase;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class ApiClientTest extends AppTestBase {

    @Test
    public void signIsMd5OfSortedEncodedNonEmptyParamsThenAppKey() throws Exception {
        String key = DeviceUtils.getAppKeyFromManifest(app);
        // The values cover a space, &, =, non-ASCII text and an empty string, the cases that
        // encoding and filtering must handle.
        JSONObject params = new JSONObject().put("role_name", "李 雷&1").put("amount", "648.0")
                .put("emap", "").put("extension", "a=b");
        // Expected query: the empty emap is dropped, keys come in sorted order, and values are
        // URL-encoded (space as +, & as %26, = as %3D, UTF-8 bytes as %XX). The key is appended
        // last.
        String query = "amount=648.0&extension=a%3Db&role_name=%E6%9D%8E+%E9%9B%B7%261&key=" + key;
        // This MD5 has bytes below 0x10, which must keep their leading zero.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(query.getBytes(UTF_8))));
        assertEquals(query, JsonUtil.buildSignedQuery(params, key));

        Map<String, String> sent = new TreeMap<>();
        // Each pair is split at its first = and decoded, and the TreeMap orders keys so the string
        // comparison is stable. The sent map has sign but no key or emap.
        for (String pair : ApiClient.getInstance(app).buildSignedParams(params).split("&")) {
            String[] kv = pair.split("=", 2);
            sent.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("{amount=648.0, extension=a=b, role_name=李 雷&1, sign=" + md5 + "}", sent.toString());
    }

    @Test
    public void aPostToAServerThatNeverAnswersGivesUp() throws Exception {
        // Port 0 picks a free port, and the socket never accepts or writes, so the post can only
        // end by timing out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String[] result = {"unset"};
            Thread post = new Thread(() -> result[0] = new HttpClient(app).post("http://127.0.0.1:" + silent.getLocalPort() + "/", "a=1"));
            post.start();
            // The join bound keeps a hung post from hanging the test, and the thread must have
            // ended with a null result.
            post.join(60 * 1000);
            assertFalse(post.isAlive());
            assertNull(result[0]);
        }
    }

    @Test
    public void anEncryptedFileShorterThanTheBufferReadsBack() throws Exception {
        Cipher enc = AesCipher.encryptCipher, dec = AesCipher.decryptCipher;
        SecretKeySpec key = new SecretKeySpec("test-key-16bytes".getBytes(UTF_8), "AES"); // the tests' own
        try {
            // Fresh AES ciphers with a known key, so the round trip does not depend on the ciphers
            // AesCipher holds.
            AesCipher.encryptCipher = Cipher.getInstance("AES");
            AesCipher.encryptCipher.init(Cipher.ENCRYPT_MODE, key);
            AesCipher.decryptCipher = Cipher.getInstance("AES");
            AesCipher.decryptCipher.init(Cipher.DECRYPT_MODE, key);
            // Write permission and mounted storage let DeviceUtils use the external files
            // directory.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            String file = new File(app.getExternalFilesDir(null), "device.id").getPath();
            // A nine-character value is written and then read back through the same path.
            assertTrue(DeviceUtils.writeEncryptedFile(app, "device-42", file));
            assertEquals("device-42", DeviceUtils.readEncryptedFile(app, file));
        } finally {
            AesCipher.encryptCipher = enc;
            AesCipher.decryptCipher = dec;
        }
    }
}
