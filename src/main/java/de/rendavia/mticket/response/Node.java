package de.rendavia.mticket.response;

import java.util.HashMap;

/**
 * Tree node with an optional value and children looked up by name.
 */
final class Node {

	/**
	 * The content of this {@link Node}.
	 */
	protected Object value = null;

	/**
	 * The children of this {@link Node} identified by their name.
	 */
	protected HashMap<String, Object> children = new HashMap<String, Object>();

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public synchronized String toString() {
		String result = "";

		if (value != null) {
			result = value.toString();
		}

		// Identity string from Object.toString followed directly by the value, with no separator.
		result = super.toString() + result;

		return result;
	}

	/**
	 * checks if this {@link Node} has a child identified by the given name.
	 * @param childname the name of the child {@link Node}
	 * @return true if this {@link Node} has a child identified by the given
	 * name.
	 */
	protected boolean hasChild(String childname) {
		return children.containsKey(childname);
	}

	/**
	 * @param name The name of the child {@link Node}.
	 * @param value The new given {@link Node} identified by the given name.
	 */
	protected void putChild(String name, Node value) {
		children.put(name, value);
	}

	/**
	 * @param childname the name of the child {@link Node}
	 * @return the child of this {@link Node} identified by the given name.
	 */
	protected Node getChild(String childname) {
		// Children are stored as Object, and putChild only stores Nodes. An unknown name gives
		// null. A name put with a null Node also gives null here, though hasChild reports true for
		// it.
		return (Node) children.get(childname);
	}
}
