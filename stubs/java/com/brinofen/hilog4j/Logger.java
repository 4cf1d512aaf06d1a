/* Stands in for the host platform: its logger, writing to standard error. */
package com.brinofen.hilog4j;

public class Logger {

    public boolean isDebugEnabled() {
        return true;
    }

    public boolean isInfoEnabled() {
        return true;
    }

    public void debug(Object msg) {
        System.err.println("DEBUG " + msg);
    }

    public void info(Object msg) {
        System.err.println("INFO  " + msg);
    }

    public void error(Object msg) {
        System.err.println("ERROR " + msg);
    }
}
