package com.Welrolix.invoice.Model;

/**
 * One serial number offered for a serialised product: its id (key), the text shown (value) and
 * whether it is ticked.
 */
public class SerialNumberModel {
    public String key;
    public String value;
    public boolean checked;

    public SerialNumberModel(String key, String value, boolean checked) {
        this.key = key;
        this.value = value;
        this.checked = checked;
    }
}
