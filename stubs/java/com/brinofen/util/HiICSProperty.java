/* Stands in for the host platform: its settings. */
package com.brinofen.util;

public class HiICSProperty {

    /** The setting hi.workdir, by default the current directory. */
    public static String getWorkDir() {
        return System.getProperty("hi.workdir", ".");
    }
}
