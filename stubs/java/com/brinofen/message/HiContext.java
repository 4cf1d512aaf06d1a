/* Stands in for the host platform: the server's context, its properties by name. */
package com.brinofen.message;

import java.util.HashMap;

public class HiContext extends HashMap<String, Object> {
    private static final HiContext CURRENT = new HiContext();

    public static HiContext getCurrentContext() {
        return CURRENT;
    }

    public Object getProperty(String name) {
        return get(name);
    }

    public String getStrProp(String name) {
        return (String) get(name);
    }
}
