/*
 * Serializable help item with id, type, title, text, image, integer order, string timestamps and a
 * link.
 */
package hu.fenravo.wugly.data.entities;

public class Help extends BaseEntity {
	private static final long serialVersionUID = -8680278494646367570L;

	// id
	public String identifier;

	public String type;

	public String title;

	public String text;

	public int order;

	public String image;

	public String createdDate;

	public String updatedDate;

	public String href;
}
