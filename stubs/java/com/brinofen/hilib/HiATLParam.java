/* Stands in for the host platform: an ATC's arguments by name. */
package com.brinofen.hilib;

import java.util.HashMap;

public class HiATLParam extends HashMap<String, String> {
}
