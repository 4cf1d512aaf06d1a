/*
 * Declares a string-based service contract; only condition retrieval declares a checked Exception.
 */
package com.brinofen.modext.intf;

public interface HiServiceInf {
 public String nciicGetCondition(String operation) throws Exception;
 public String nciicCheck(String licenseCode, String condition) ;

}
