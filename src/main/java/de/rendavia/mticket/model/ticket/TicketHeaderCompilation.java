package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * The five slots of a ticket header: background, left, top, bottom and right. A slot that is not
 * set inherits the content of the compilation it is merged onto.
 */
public class TicketHeaderCompilation {

    @SerializedName("background")
    private TicketHeaderContent background = new TicketHeaderContentInheritance();

    @SerializedName("left")
    private TicketHeaderContent left = new TicketHeaderContentInheritance();

    @SerializedName("top")
    private TicketHeaderContent top = new TicketHeaderContentInheritance();

    @SerializedName("bottom")
    private TicketHeaderContent bottom = new TicketHeaderContentInheritance();

    @SerializedName("right")
    private TicketHeaderContent right = new TicketHeaderContentInheritance();

    /**
     * The header content is its background: a color or a gradient.
     */
    public TicketHeaderContent getHeaderContent() {
        return background;
    }

    public TicketHeaderContent getBackground() {
        return background;
    }

    public void setBackground(TicketHeaderContent background) {
        this.background = background;
    }

    public TicketHeaderContent getLeft() {
        return left;
    }

    public void setLeft(TicketHeaderContent left) {
        this.left = left;
    }

    public TicketHeaderContent getTop() {
        return top;
    }

    public void setTop(TicketHeaderContent top) {
        this.top = top;
    }

    public TicketHeaderContent getBottom() {
        return bottom;
    }

    public void setBottom(TicketHeaderContent bottom) {
        this.bottom = bottom;
    }

    public TicketHeaderContent getRight() {
        return right;
    }

    public void setRight(TicketHeaderContent right) {
        this.right = right;
    }
}
