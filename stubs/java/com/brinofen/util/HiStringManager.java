/* Stands in for the host platform: messages from the bundle LocalStrings. */
package com.brinofen.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class HiStringManager {
    private static final HiStringManager MANAGER = new HiStringManager();
    private final ResourceBundle bundle = ResourceBundle.getBundle("com.brinofen.util.LocalStrings");

    public static HiStringManager getManager() {
        return MANAGER;
    }

    public String getString(String key, Object... args) {
        return MessageFormat.format(bundle.getString(key), args);
    }
}
