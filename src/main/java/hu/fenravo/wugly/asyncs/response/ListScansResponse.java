/*
 * Async result holding a list of Code items, starting as an empty Vector.
 */
package hu.fenravo.wugly.asyncs.response;

import hu.fenravo.wugly.data.entities.Code;

import java.util.List;
import java.util.Vector;

public class ListScansResponse extends BaseResponse {
	public List<Code> items = new Vector<Code>();
}
