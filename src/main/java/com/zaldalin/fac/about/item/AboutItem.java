/*
 * Holds one row of the about list: a row type, a layout resource and, depending on the constructor
 * used, a drawable id, a single text with an optional click action, or a title with subtext.
 * Fields the chosen constructor does not set stay 0 or null, so readers pick getters by type.
 */
package com.zaldalin.fac.about.item;

public class AboutItem {
    private int drawableRes;
    private int layoutRes;
    private String title;
    private String subtext;
    public enum ItemType {
        IMAGE,
        HEADER,
        TWO_TEXT_ROW,
        CLICKABLE_ROW,
        CLICKABLE_ROW_SUBTEXT
    }

    private ItemType type;
    private Runnable action;
    private String text;

    public AboutItem(ItemType type, int layoutRes, int drawableRes) {
        this.type = type;
        this.drawableRes = drawableRes;
        this.layoutRes = layoutRes;
    }

    public AboutItem(ItemType type, int layoutRes, String text) {
        this.text = text;
        this.type = type;
        this.layoutRes = layoutRes;
    }

    public AboutItem(ItemType type, int layoutRes, String text, Runnable action) {
        this.text = text;
        this.type = type;
        this.action = action;
        this.layoutRes = layoutRes;
    }

    /**
     * Stores into title and subtext, not text, so getText returns null for these rows.
     */
    public AboutItem(ItemType type, int layoutId, String title, String subtext) {
        this.type = type;
        this.title = title;
        this.subtext = subtext;
        this.layoutRes = layoutId;
    }

    public String getSubtext() {
        return subtext;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public Runnable getAction() {
        return action;
    }

    public String getText() {
        return text;
    }

    public ItemType getType() {
        return type;
    }
}
