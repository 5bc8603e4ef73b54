/*
 * Holds one row of a details screen: display text, a sort position, an optional action to run and
 * an ItemType tag marking it as DESCRIPTION or OTHER. Both constructors go through one initializer
 * that applies the public setters, so every value can still be changed after construction.
 */
package com.zaldalin.fac.finder.details.items;

public class DetailsItem {

    public enum ItemType {DESCRIPTION, OTHER}

    private String text;
    private int position;
    private Runnable action;
    private ItemType type;

    public DetailsItem(int position, String text, Runnable action, ItemType type) {
        initialize(position, null, text, action, type);
    }

    public DetailsItem(int position, String title, String text, Runnable action, ItemType type) {
        initialize(position, title, text, action, type);
    }

    /**
     * Calls the setters in a fixed order; they are public and non-final, so a subclass override
     * would run here during construction, before that subclass's own fields are set.
     */
    private void initialize(int position, String title, String text, Runnable action, ItemType type) {
        setTitle(title);
        setText(text);
        setPosition(position);
        setAction(action);
        setType(type);
    }

    public void setTitle(String title) { }

    public ItemType getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public Runnable getAction() {
        return action;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public void setPosition(int i) {
        position = i;
    }

    public void setAction(Runnable runnable) {
        action = runnable;
    }
}
