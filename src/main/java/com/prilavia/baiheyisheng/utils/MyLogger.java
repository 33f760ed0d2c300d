/*
 * Logs through android.util.Log under the fixed tag "LONGLONG". Before each message it adds the
 * logger's name, the current thread, and the caller's file, line and method, found by walking the
 * current stack. LLog() hands out one shared instance, while getLogger keeps one instance per
 * class name in a table. logFlag and logLevel are compile-time constants that every method checks
 * first. As written, logFlag is true and the level is VERBOSE, so every call is written.
 */
package com.prilavia.baiheyisheng.utils;

import android.util.Log;

import java.util.Hashtable;

public class MyLogger {
    /**
     * Cache used by getLogger. Hashtable synchronizes each get and put.
     */
    private static Hashtable<String, MyLogger> sLoggerTable = new Hashtable<String, MyLogger>();
    public final static String tag = "LONGLONG";
    private final static String LONGLONG ="@LONGLONG@";
    private static  MyLogger llog;
    private static final boolean logFlag = true;

    // 日志输出等级
    private static final int logLevel = Log.VERBOSE;

    private String mClassName;

    private MyLogger(String name) {
        mClassName = name;
    }

    /**
     * Returns the cached logger for the name, creating and storing one on the first request.
     */
    private static MyLogger getLogger(String className) {
        MyLogger classLogger = sLoggerTable.get(className);
        if (classLogger == null) {
            classLogger = new MyLogger(className);
            sLoggerTable.put(className, classLogger);
        }
        return classLogger;
    }

    public static MyLogger LLog() {
        if(llog==null)
            llog = new MyLogger(LONGLONG);
        return llog;
    }

    /**
     * 获取函数名称
     */
    private String getFunctionName() {
        // Skips native frames, frames of Thread (getStackTrace itself) and frames of MyLogger. The
        // first remaining frame is the caller. A result looks like "@LONGLONG@[ main: Foo.java:42
        // bar ]".
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }

            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            if (st.getClassName().equals(this.getClass().getName())) {
                continue;
            }

            return mClassName + "[ " + Thread.currentThread().getName() + ": "
                    + st.getFileName() + ":" + st.getLineNumber() + " "
                    + st.getMethodName() + " ]";
        }

        return null;
    }

    public void i(Object str) {

        if (!logFlag) return;

        // With logLevel at Log.VERBOSE, no level is filtered out. Setting it to Log.WARN, for
        // example, would drop i, d and v.
        if (logLevel > Log.INFO) return;


        String name = getFunctionName();
        if (name != null) {
            Log.i(tag, name + " - " + str);
        } else {
            // Fallback when no caller frame is found. Here a null str would throw, whereas the
            // prefixed form above prints "null".
            Log.i(tag, str.toString());
        }
    }


    public void d(Object str) {
        if (!logFlag) return;



        if (logLevel > Log.DEBUG)  return;



        String name = getFunctionName();
        if (name != null)
            Log.d(tag, name + " - " + str);

        else
            Log.d(tag, str.toString());
    }


    public void v(Object str) {
        if (!logFlag) return;

        if (logLevel > Log.VERBOSE) return;


        String name = getFunctionName();
        if (name != null)
            Log.v(tag, name + " - " + str);

        else
            Log.v(tag, str.toString());
    }


    public void w(Object str) {
        if (!logFlag) return;

        if (logLevel > Log.WARN) return;

        String name = getFunctionName();
        if (name != null)
            Log.w(tag, name + " - " + str);
        else
            Log.w(tag, str.toString());
    }


    public void e(Object str) {
        if (!logFlag) return;

        if (logLevel > Log.ERROR)
            return;


        String name = getFunctionName();
        if (name != null)
            Log.e(tag, name + " - " + str);
        else
            Log.e(tag, str.toString());
    }


    public void e(Exception ex) {
        if (!logFlag) return;

        if (logLevel > Log.ERROR) return;





        // No caller prefix here: the message is the fixed word "error", followed by the
        // exception's stack trace.
        Log.e(tag, "error", ex);
    }


    public void e(String log, Throwable tr) {
        if (!logFlag) return;

        if (logLevel > Log.ERROR) return;

        String line = getFunctionName();
        // getFunctionName's result already begins with mClassName, so the name appears twice in
        // this header. A null result is printed as "null".
        Log.e(tag, "{Thread:" + Thread.currentThread().getName() + "}"
                + "[" + mClassName + line + ":] " + log + "\n", tr);
    }
}
