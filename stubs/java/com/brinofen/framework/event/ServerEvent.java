/* Stands in for the host platform: a server event, giving the server's context. */
package com.brinofen.framework.event;

import com.brinofen.message.HiContext;

public class ServerEvent {
    private final HiContext serverContext;

    public ServerEvent(HiContext serverContext) {
        this.serverContext = serverContext;
    }

    public HiContext getServerContext() {
        return serverContext;
    }
}
