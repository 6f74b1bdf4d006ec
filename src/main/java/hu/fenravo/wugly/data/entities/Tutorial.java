/*
 * Serializable tutorial item with id, type, title, content and text strings, an image, integer
 * order, timestamps and a link.
 */
package hu.fenravo.wugly.data.entities;

public class Tutorial extends BaseEntity{

	private static final long serialVersionUID = 7974972772211258985L;
	
	public String identifier;
	
	public String type;
	
	public String title;
	
	public String content;
	
	public String text;
	
	public int order;
	
	public String image;
	
	public String createdDate;
	
	public String updatedDate;
	
	public String href;
}
