/*
 * Serializable content item with an id, type, link and an integer order.
 */
package hu.fenravo.wugly.data.entities;

public class Content extends BaseEntity {

	private static final long serialVersionUID = -2009947788308151250L;

	// id
	public String identifier;

	public String type;

	public String href;

	public int order;
}
