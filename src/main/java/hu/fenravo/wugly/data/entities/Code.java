/*
 * Serializable code item holding id, title, type, content, string timestamps and a link.
 */
package hu.fenravo.wugly.data.entities;

public class Code extends BaseEntity {
	private static final long serialVersionUID = 2301375431629800052L;

	public String identifier;
	public String title;
	public String type;
	public String content;
	public String createdDate;
	public String updatedDate;
	public String href;
}
