/*
 * A mutable value object: Gson fills its five fields from the matching JSON keys, and the getters
 * and setters pass them through unchanged, with no checks on any value.
 */
package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Header content "text": a line of text with color, size in sp and style.
 */
public class TicketHeaderContentText extends TicketHeaderContent {

    @SerializedName("text")
    private String text;

    @SerializedName("color")
    private String color;

    /**
     * A missing "size" key leaves 0, and the setter accepts any int, including zero or negative
     * values.
     */
    @SerializedName("size")
    private int size;

    /**
     * Both style flags default to false when their keys are absent, so plain text needs neither
     * key.
     */
    @SerializedName("bold")
    private boolean bold;

    @SerializedName("italic")
    private boolean italic;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }
}
