/* Stands in for the host platform: the context of one transaction. */
package com.brinofen.message;

import com.brinofen.database.HiDataBaseUtil;

public class HiMessageContext {
    private HiMessage currentMsg;
    private final HiDataBaseUtil dataBaseUtil;

    public HiMessageContext(HiMessage msg, HiDataBaseUtil dataBaseUtil) {
        this.currentMsg = msg;
        this.dataBaseUtil = dataBaseUtil;
    }

    public HiMessage getCurrentMsg() {
        return currentMsg;
    }

    public void setCurrentMsg(HiMessage msg) {
        this.currentMsg = msg;
    }

    public HiDataBaseUtil getDataBaseUtil() {
        return dataBaseUtil;
    }
}
