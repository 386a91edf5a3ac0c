/*
 * Holder of a label, text and index set by the constructor; nothing in the class assigns parent,
 * so getParent always returns null.
 */
package de.rendavia.mticket.response;

public class TreeNode {

    private String label;

    private String text;

    private int index;

    private TreeNode parent;


    public TreeNode(String label, String text, int index) {
        this.label = label;
        this.text = text;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public String getText() {
        return text;
    }

    public TreeNode getParent() {
        return parent;
    }

}
