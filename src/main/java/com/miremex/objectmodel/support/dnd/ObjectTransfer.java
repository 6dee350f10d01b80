package com.miremex.objectmodel.support.dnd;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Carries a Java object from a drag source to a drop target of the same running program: the
 * object stays here and only a token passes through the native drag and drop.
 */
public class ObjectTransfer extends ByteArrayTransfer {
    private static final String TYPE_NAME = "com.miremex.objectmodel.object";
    private static final int TYPE_ID = registerType(TYPE_NAME);
    private static final ObjectTransfer INSTANCE = new ObjectTransfer();

    private Object object;

    private ObjectTransfer() {
    }

    public static ObjectTransfer getInstance() {
        return INSTANCE;
    }

    @Override
    protected void javaToNative(Object data, TransferData transferData) {
        object = data;
        super.javaToNative(new byte[] { 1 }, transferData);
    }

    @Override
    protected Object nativeToJava(TransferData transferData) {
        return super.nativeToJava(transferData) == null ? null : object;
    }

    @Override
    protected String[] getTypeNames() {
        return new String[] { TYPE_NAME };
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] { TYPE_ID };
    }
}
