/*
 * Reads the OAID through the miitmdid library and saves it in PrefsStore. init must run first: it
 * loads the library, keeps the context and registers this object as the listener. OnSupport then
 * writes the value using that stored context.
 */
package com.brabevel.sdk.util;

import android.content.Context;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class OaidHelper implements IIdentifierListener
{
    public static OaidHelper instance;
    public Context context;

    public OaidHelper()
    {
    }

    public static synchronized OaidHelper getInstance()
    {
        if(instance == null)
            instance = new OaidHelper();

        return instance;
    }

    private int initSdk(Context context)
    {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier)
    {
        // The OAID is saved whenever a supplier is given, whatever isSupport says; a null OAID
        // passed to putString removes the key.
        if(supplier == null)
            return;

        String oaid = supplier.getOAID();
        String vaid = supplier.getVAID();
        String aaid = supplier.getAAID();
        PrefsStore.putString(context, PrefsStore.KEY_OAID, oaid);
    }

    public void init(Context context)
    {
        try
        {
            JLibrary.InitEntry(context);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // The context is set before initSdk so it is already in place if the callback arrives
        // during that call.
        this.context = context;
        this.initSdk(context);
    }
}
