/*
 * Holds the one object being dragged, so every DNDSupport list, source or target, sees the same
 * payload.
 */
package com.miremex.components.dnd.list;

//singleton
public class DNDTransferData {

    private static final DNDTransferData INSTANCE = new DNDTransferData();

    private Object data;

    private DNDTransferData() {
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public static DNDTransferData getInstance() {
        return INSTANCE;
    }

}
