/* Stands in for the host platform: a message handler. */
package com.brinofen.pubinterface;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiMessageContext;

public interface IHandler {
    void process(HiMessageContext ctx) throws HiException;
}
