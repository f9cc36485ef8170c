/*
 * Sends development log lines to the Android log at info level under the tag "dev".
 */
package com.ellalin.smartlondontube.common;

import android.util.Log;

public class Debug
{
	public static void HooLog(Class cls, String tag, Object val) 
	{
	}


    public static void byunLog(Object val){
        // Frame 3 is read as the method that called byunLog, so its file and method name label the
        // log line.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
        if(val == null)
            Log.i("dev", ste.getFileName() + "\t" + ste.getMethodName());
        else
            Log.i("dev", ste.getFileName() + "\t" + ste.getMethodName() + "\t\t" + val.toString());
    }
}
