/*
 * One row of the dataset details list. Each constructor fixes the row type, and the type decides
 * which fields get read. A HEADER carries only text, DETAIL_LONG adds a numeric size, and
 * DETAIL_STRING adds a details string.
 */
package com.zaldalin.fac.settings.datasets.model;

public class DetailRow {

    public enum RowType {
        HEADER, DETAIL_LONG, DETAIL_STRING
    }

    private String text;
    private String details;
    /**
     * Stays zero for any row not built with the size constructor.
     */
    private long size;
    private RowType type;

    public DetailRow(String text, long size) {
        this.setType(RowType.DETAIL_LONG);
        this.setText(text);
        this.setSize(size);
    }

    public DetailRow(String text, String details) {
        this.setType(RowType.DETAIL_STRING);
        this.setText(text);
        this.setDetails(details);
    }

    public DetailRow(String text) {
        this.setType(RowType.HEADER);
        this.setText(text);
    }

    public long getSize() {
        return size;
    }

    public String getDetails() {
        return details;
    }

    public String getText() {
        return text;
    }

    public RowType getType() {
        return type;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(RowType type) {
        this.type = type;
    }
}
