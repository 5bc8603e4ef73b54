/*
 * Represents one row of the help list: a section header holding only header text, or an FAQ row
 * holding question text and an action run on tap. The constructor used fixes the type, and the
 * other type's fields stay null.
 */
package com.zaldalin.fac.help.contextual.model;

public class HelpItem {

    public enum ItemType {
        HEADER_ROW,
        FAQ_ROW,
    }

    private String headerText;
    private String question;
    private ItemType type;
    private Runnable action;

    public HelpItem(String header) {
        headerText = header;
        type = ItemType.HEADER_ROW;
    }

    public HelpItem(String question, Runnable action) {
        this.question = question;
        this.type = ItemType.FAQ_ROW;
        this.action = action;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getQuestion() {
        return question;
    }

    public ItemType getType() {
        return type;
    }

    public Runnable getAction() {
        return action;
    }
}
