/*
 * Posts URL-encoded form bodies over HttpURLConnection and returns the response body as a string.
 * One shared instance, built with the first context passed in, serves all callers. post is
 * synchronized on that instance, so only one request runs at a time. Every failure returns null
 * rather than an exception: empty input, a status other than 200, a timeout or an I/O error.
 */
package com.brabevel.sdk.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient
{
    public static HttpClient instance;
    public Context context;

    public HttpClient(Context context)
    {
        this.context = context;
    }

    public static synchronized HttpClient getInstance(Context context)
    {
        // Once the instance exists, later contexts passed in are ignored.
        if(instance == null)
            instance = new HttpClient(context);

        return instance;
    }

    /**
     * Reads to the end of the stream in 1 KB chunks and closes it, then decodes the bytes with the
     * platform default charset.
     */
    public String readStream(InputStream inputStream)
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int len;
            while((len = inputStream.read(buffer)) != -1)
            {
                bos.write(buffer, 0, len);
            }

            bos.close();
            inputStream.close();
            byte[] data = bos.toByteArray();
            return new String(data);
        }
        catch(Exception e)
        {
            // A read error gives null, and the callers' JSON parsing turns that into a null
            // response.
            Logger.error(e.toString());
            return null;
        }
    }

    // Form-encoded POST; returns the body on HTTP 200, otherwise null (also after a 30 s timeout)
    public synchronized String post(String url, String content)
    {
        // A blank URL or body returns null before any connection is opened.
        if(url != null && !url.trim().equals(""))
        {
            if(content != null && !content.trim().equals(""))
            {
                InputStream inputStream = null;
                HttpURLConnection conn = null;

                try
                {
                    conn = (HttpURLConnection)(new URL(url)).openConnection();
                    conn.setRequestMethod("POST");
                    // Both timeouts are in milliseconds: 30 s to connect and 30 s to read.
                    conn.setConnectTimeout(30 * 1000);
                    conn.setReadTimeout(30 * 1000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("csd-g", "1");
                    conn.setRequestProperty("csd-ae", "1");
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    // writeBytes sends only the low byte of each char. That works here because
                    // buildQuery URL-encodes the body down to ASCII.
                    out.writeBytes(content);
                    out.flush();
                    out.close();
                    // Sends the request and waits for the status line. A timeout or network error
                    // throws here and ends in the catch.
                    int responseCode = conn.getResponseCode();
                    if(responseCode == HttpURLConnection.HTTP_OK)
                    {
                        inputStream = conn.getInputStream();
                        if(inputStream == null)
                            return null;

                        String data = this.readStream(inputStream);
                        inputStream.close();
                        conn.disconnect();
                        return data;
                    }

                    // Any status other than 200 falls through to the final null.
                    conn.disconnect();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    return null;
                }
                finally
                {
                    // Runs on every exit, even after a successful return, so the connection and
                    // stream are released when reading throws too.
                    try
                    {
                        if(conn != null)
                            conn.disconnect();

                        if(inputStream != null)
                            inputStream.close();
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }

                }

                return null;
            }
            else
                return null;
        }
        else
            return null;
    }
}
