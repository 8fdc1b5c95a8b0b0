// Stand-in for the MSA device-id SDK's (com.bun.miitmdid.core) JLibrary, its start-up entry.
package com.bun.miitmdid.core;

import android.content.Context;

/** The stand-in has no native part to load, so start-up has nothing to do. */
public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
