/*
 * Serializable base whose name and three path strings are inherited by the content entities.
 */
package hu.fenravo.wugly.data.entities;

import java.io.Serializable;

public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1718106392363402610L;

	public String name;
	public String keyPath;
	public String sortKeyPath;
	public String urlPath;
}
