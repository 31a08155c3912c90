/*
 * Installs itself as the process's default uncaught exception handler and remembers the handler
 * that was there before. On a crash it appends a header line with the time, package and thread
 * name, then the stack trace, to crash.log. It then passes the exception on, so the usual crash
 * handling still happens. init must run before any crash, since uncaughtException reads the
 * application field.
 */
package com.ixnonix.app.base;

import android.app.Application;

import com.ixnonix.app.config.SysConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 崩溃日志: writes the trace of an uncaught exception to SysConfig.appFile/crash.log, then hands
 * it on to the default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Application application;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
        // The previous handler is saved before it is replaced, so uncaughtException can still hand
        // the exception to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        PrintWriter writer = null;
        try {
            File dir = new File(SysConfig.appFile);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The true flag appends, so each crash adds to the file instead of overwriting the
            // last one.
            writer = new PrintWriter(new FileWriter(new File(dir, "crash.log"), true));
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
                    + " " + application.getPackageName() + " " + thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            // A failure while writing, such as no storage or no permission, is only printed, so
            // the exception still reaches the default handler below.
            e.printStackTrace();
        } finally {
            if (writer != null) writer.close();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
