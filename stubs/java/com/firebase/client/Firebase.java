// Stand-in for the Firebase database and its client: one tree in memory for the process, started
// from database.json beside this file; the cloud database is not reached.
package com.firebase.client;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class Firebase
{
    private static JSONObject root;
    private final String url;

    public Firebase(String url)
    {
        this.url = url;
    }

    public static synchronized void setAndroidContext(Context context)
    {
        if (root != null)
            return;
        try (InputStream in = Firebase.class.getResourceAsStream("database.json"))
        {
            root = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        catch (Exception e)
        {
            throw new IllegalStateException("database.json cannot be read", e);
        }
    }

    public Firebase child(String name)
    {
        return new Firebase(url + "/" + name);
    }

    public void setValue(Object value)
    {
        JSONObject node = root;
        String[] names = names();
        try
        {
            for (int i = 0; i < names.length - 1; i++)
            {
                if (node.optJSONObject(names[i]) == null)
                    node.put(names[i], new JSONObject());
                node = node.getJSONObject(names[i]);
            }
            node.put(names[names.length - 1], value);
        }
        catch (org.json.JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Here onDataChange runs before this method returns, with null for a missing node, and
     * onCancelled is never called. The Firebase client delivers values later, on the main thread.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener)
    {
        Object value = root;
        for (String name : names())
            value = value instanceof JSONObject ? ((JSONObject) value).opt(name) : null;
        // Whole numbers come back as Long, as from the live database.
        if (value instanceof Integer)
            value = ((Integer) value).longValue();
        listener.onDataChange(new DataSnapshot(value));
    }

    private String[] names()
    {
        return Uri.parse(url).getPath().replaceAll("^/+|/+$", "").split("/+");
    }
}
