/* Stands in for the host platform: a message, with its head items and its body. */
package com.brinofen.message;

import java.util.HashMap;
import java.util.Map;

public class HiMessage {
    private final String requestId;
    private final Map<String, String> head = new HashMap<String, String>();
    private Object body;

    public HiMessage(String requestId, Object body) {
        this.requestId = requestId;
        this.body = body;
    }

    public String getRequestId() {
        return requestId;
    }

    public HiETF getETFBody() {
        return (HiETF) body;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public String getHeadItem(String name) {
        return head.get(name);
    }

    public void setHeadItem(String name, String value) {
        head.put(name, value);
    }
}
