/* Stands in for the host platform: reading ATC arguments. */
package com.brinofen.atc.common;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;

public class HiArgUtils {

    public static String getStringNotNull(HiATLParam args, String name) throws HiException {
        String value = args.get(name);
        if (value == null || value.length() == 0)
            throw new HiException("argument " + name + " is missing");
        return value;
    }
}
