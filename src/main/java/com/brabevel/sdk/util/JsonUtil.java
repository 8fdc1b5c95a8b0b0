/*
 * Converts between org.json objects, form query strings and JsonPayload models. toMap flattens a
 * JSONObject to string values. buildQuery and buildSignedQuery turn such a map into a URL-encoded
 * query; the signed version sorts the keys and appends the secret. The parse methods create
 * JsonPayload classes through their no-argument constructors and fill them with fromJson, reading
 * the whole body, an object or array under the key the model reports, or a top-level array. JSON
 * and reflection failures are logged and give null or an empty string instead of throwing.
 */
package com.brabevel.sdk.util;

import android.text.TextUtils;

import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.brabevel.sdk.json.JsonPayload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil
{
    public JsonUtil()
    {
    }

    public static String buildQuery(Map<String, String> params)
    {
        try
        {
            StringBuilder query = new StringBuilder();
            Set<String> keys = params.keySet();
            Iterator<String> iterator = keys.iterator();
            while(iterator.hasNext())
            {
                String key = iterator.next();
                String value = params.get(key);
                // Empty keys and empty values are dropped, so a field set to "" is never sent.
                if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
                {
                    // UTF-8 URL encoding turns spaces into "+" and non-ASCII characters into %XX,
                    // which keeps the body ASCII.
                    key = URLEncoder.encode(key, "UTF-8");
                    value = URLEncoder.encode(value, "UTF-8");
                    if(query.length() > 0)
                        query.append("&");

                    query.append(key).append("=").append(value);
                }
            }

            return query.toString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Reached only when something inside the try throws.
        return "";
    }

    // Query of the parameters sorted by key, followed by "&key=" and the given key
    public static String buildSignedQuery(JSONObject params, String secret)
    {
        // A null map throws inside the try below and ends in an empty string.
        Map<String, String> map = toMap(params);

        try
        {
            String[] keys = map.keySet().toArray(new String[0]);
            // Sorting keys in String order makes the signature independent of JSON key order:
            // {c:"3", a:"1"} gives "a=1&c=3" before the secret.
            Arrays.sort(keys);
            StringBuilder query = new StringBuilder();
            int i = 0;
            for(int len = keys.length; i < len; i = i + 1)
            {
                String key = keys[i];
                String value = map.get(key);
                if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
                {
                    key = URLEncoder.encode(key, "UTF-8");
                    value = URLEncoder.encode(value, "UTF-8");
                    if(query.length() > 0)
                        query.append("&");

                    query.append(key).append("=").append(value);
                }
            }

            // Appended even when no pair was kept, which gives "&key=" followed by the secret
            // alone.
            query.append("&key").append("=").append(secret);
            return query.toString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public static Map<String, String> toMap(JSONObject params)
    {
        try
        {
            Iterator<String> keys = params.keys();
            // getString turns numbers and booleans into text, so 5 becomes "5". A null params
            // object throws and the method returns null.
            Map<String, String> parameters = new HashMap();

            while(keys.hasNext())
            {
                String key = keys.next();
                parameters.put(key, params.getString(key));
            }

            return parameters;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * cls must be a concrete JsonPayload class with a no-argument constructor. A first instance
     * only supplies getJsonKey, then a new instance is filled for each array element. Returns null
     * when the content is null, when the key is missing or JSON null, or when the value is not an
     * array of objects.
     */
    public static JsonPayload[] parseListField(Class<?> cls, String content)
    {
        if(content == null)
            return null;
        try
        {
            JSONObject jsonObj = new JSONObject(content);

            JsonPayload payload = (JsonPayload)cls.newInstance();
            if(jsonObj.isNull(payload.getJsonKey()))
                return null;

            JSONArray jsonArr = jsonObj.getJSONArray(payload.getJsonKey());
            if(jsonArr == null)
                return null;

            // Array.newInstance builds an array of cls itself, so callers can cast the result to
            // the concrete array type.
            JsonPayload[] data = (JsonPayload[])Array.newInstance(cls, jsonArr.length());

            for(int i = 0; i < jsonArr.length(); i = i + 1)
            {
                payload = (JsonPayload)cls.newInstance();
                payload.fromJson(jsonArr.getJSONObject(i));
                data[i] = payload;
            }

            return data;
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(InstantiationException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Works like parseListField but for a body that is itself a JSON array. An empty array gives a
     * zero-length array, not null.
     */
    public static JsonPayload[] parseArray(Class<?> cls, String content)
    {
        if(content == null)
            return null;
        try
        {
            JSONArray jsonArr = new JSONArray(content);
            JsonPayload[] data = (JsonPayload[])Array.newInstance(cls, jsonArr.length());

            for(int i = 0; i < jsonArr.length(); i = i + 1)
            {
                JsonPayload payload = (JsonPayload)cls.newInstance();
                payload.fromJson(jsonArr.getJSONObject(i));
                data[i] = payload;
            }

            return data;
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(InstantiationException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fills the model from the object under its getJsonKey rather than from the whole body; a
     * missing or JSON-null key gives null.
     */
    public static JsonPayload parseNestedObject(Class<?> cls, String content)
    {
        if(content == null)
            return null;
        try
        {
            JSONObject jsonObj = new JSONObject(content);
            JsonPayload payload = (JsonPayload)cls.newInstance();
            if(jsonObj.isNull(payload.getJsonKey()))
                return null;

            payload.fromJson(jsonObj.getJSONObject(payload.getJsonKey()));
            return payload;
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(InstantiationException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fills the model from the whole body. Content that is not a JSON object, or a class that
     * cannot be instantiated, gives null.
     */
    public static JsonPayload parseObject(Class<?> cls, String content)
    {
        if(content == null)
            return null;
        try
        {
            JSONObject jsonObj = new JSONObject(content);
            JsonPayload payload = (JsonPayload)cls.newInstance();
            payload.fromJson(jsonObj);
            Logger.error("Response Jason is all parsed without exceptions");
            return payload;
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(InstantiationException e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
