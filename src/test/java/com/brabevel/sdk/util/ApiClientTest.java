package com.brabevel.sdk.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.brabevel.fyxd.JobTest;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;

public class ApiClientTest extends JobTest {

    @Test
    public void signIsMd5OfSortedEncodedNonEmptyParamsThenAppKey() throws Exception {
        String key = DeviceUtils.getAppKeyFromManifest(app);
        JSONObject params = new JSONObject().put("role_name", "李 雷&1").put("amount", "648.0")
                .put("emap", "").put("extension", "a=b");
        String query = "amount=648.0&extension=a%3Db&role_name=%E6%9D%8E+%E9%9B%B7%261&key=" + key;
        // This MD5 has bytes below 0x10, which must keep their leading zero.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(query.getBytes(UTF_8))));
        assertEquals(query, JsonUtil.buildSignedQuery(params, key));

        Map<String, String> sent = new TreeMap<>();
        for (String pair : ApiClient.getInstance(app).buildSignedParams(params).split("&")) {
            String[] kv = pair.split("=", 2);
            sent.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("{amount=648.0, extension=a=b, role_name=李 雷&1, sign=" + md5 + "}", sent.toString());
    }
}
