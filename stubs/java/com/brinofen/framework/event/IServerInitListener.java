/* Stands in for the host platform: told when the server starts. */
package com.brinofen.framework.event;

import com.brinofen.exception.HiException;

public interface IServerInitListener {
    void serverInit(ServerEvent event) throws HiException;
}
