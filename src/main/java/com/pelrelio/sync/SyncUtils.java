/*
 * Shared helpers for the sync classes: typed reads of snapshot children that fall back to a
 * default, a network check and the connection error toast. init stores the application context and
 * creates the cache vector, each only once.
 */
package com.pelrelio.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.pelrelio.fbirisparental.R;

import java.util.Date;
import java.util.Vector;

public class SyncUtils
{
    protected static Context appContext;
    protected static Vector<?> cache;

    /**
     * Only the first call sets each field, so later calls keep the first context; the method
     * always returns true.
     */
    public static boolean init(Context context)
    {
        if(appContext == null) appContext = context.getApplicationContext();
        if(cache == null) cache = new Vector<>();
        return true;
    }

    /**
     * Toggle.onFailure returns whether the caller handled the offline case; any exception, such as
     * a null callback, is swallowed.
     */
    public static void checkConnection(Context context, Toggle callback)
    {
        try
        {
            // When online the callback succeeds; when offline the error toast is shown only if
            // the callback does not handle the failure itself.
            if(isNetworkAvailable(context)) callback.onSuccess();
            else if(!callback.onFailure()) showConnectionError(context);
        }
        catch (Exception ex) {}
    }

    /**
     * Each getChild reader turns the child's value into text and parses it. It returns the default
     * when the snapshot or child does not exist or parsing fails; a stored 12.5 read with
     * getChildInt fails Integer.parseInt and yields the default.
     */
    public static double getChildDouble(com.google.firebase.database.DataSnapshot data, String key, double default_value)
    {
        double result = default_value;
        try
        {
            if(data.exists())
            {
                com.google.firebase.database.DataSnapshot val = data.child(key);
                if(val.exists()) result = Double.parseDouble(val.getValue()+"");
            }
        }
        catch (Exception ex) {}
        return result;
    }

    public static int getChildInt(com.google.firebase.database.DataSnapshot data, String key, int default_value)
    {
        int result = default_value;
        try
        {
            if(data.exists())
            {
                com.google.firebase.database.DataSnapshot val = data.child(key);
                if(val.exists()) result = Integer.parseInt(val.getValue()+"");
            }
        }
        catch (Exception ex) {}
        return result;
    }

    public static long getChildLong(com.google.firebase.database.DataSnapshot data, String key, long default_value)
    {
        long result = default_value;
        try
        {
            if(data.exists())
            {
                com.google.firebase.database.DataSnapshot val = data.child(key);
                if(val.exists()) result = Long.parseLong(val.getValue()+"");
            }
        }
        catch (Exception ex) {}
        return result;
    }

    /**
     * Returns the whole snapshot's value as text, numbers included, or the default when the
     * snapshot does not exist.
     */
    public static String getValueString(com.google.firebase.database.DataSnapshot data, String default_value)
    {
        String result = default_value;
        try
        {
            if(data.exists()) result = data.getValue().toString();
        }
        catch (Exception ex) {}
        return result;
    }

    /**
     * Nothing is parsed, so any stored value is accepted as text; a stored number 5 comes back as
     * 5 in text form.
     */
    public static String getChildString(com.google.firebase.database.DataSnapshot data, String key, String default_value)
    {
        String result = default_value;
        try
        {
            if(data.exists())
            {
                com.google.firebase.database.DataSnapshot val = data.child(key);
                if(val.exists()) result = val.getValue().toString();
            }
        }
        catch (Exception ex) {}
        return result;
    }

    public static Date toDate(long millis)
    {
        return new Date(millis);
    }

    /**
     * Reports a connection only when an active network exists and says it is connected; any
     * exception counts as offline.
     */
    public static boolean isNetworkAvailable(Context c)
    {
        boolean result;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) c.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            result = networkInfo != null && networkInfo.isConnected();
        }
        catch (Exception ex) { result = false; }

        return result;
    }

    /**
     * Like any Toast, this must run on a thread with a Looper, normally the main thread.
     */
    public static void showConnectionError(Context context)
    {
        Toast.makeText(context, context.getString(R.string.errorconexion), Toast.LENGTH_SHORT).show();
    }

}
