/*
 * Serializable QR content item holding an id, type, link and two string timestamps.
 */
package hu.fenravo.wugly.data.entities;

public class QRContent extends BaseEntity {

	private static final long serialVersionUID = -5519786485541500739L;

	public String identifier;

	public String type;

	public String href;

	public String createdDate;

	public String updatedDate;
}
