package com.zaldalin.fac.connect.model;

import com.zaldalin.connectionassist.BSGRegisteredDevice;

/**
 * One row of the device list: a device, a header or a progress row.
 */
public class ListRow {

    public enum Type { DEVICE, HEADER, PROGRESS }

    private final Type type;
    private final String text;
    private final BSGRegisteredDevice device;

    /**
     * Nothing is checked: type, text and device are stored as given, and any of them may be null.
     */
    public ListRow(Type type, String text, BSGRegisteredDevice device) {
        this.type = type;
        this.text = text;
        this.device = device;
    }

    public Type getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public BSGRegisteredDevice getDevice() {
        return device;
    }
}
