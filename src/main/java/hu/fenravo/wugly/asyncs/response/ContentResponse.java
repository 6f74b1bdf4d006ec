/*
 * Async result holding tutorial and help lists, each starting as an empty synchronized Vector so
 * callers can add items without a null check.
 */
package hu.fenravo.wugly.asyncs.response;

import hu.fenravo.wugly.data.entities.Help;
import hu.fenravo.wugly.data.entities.Tutorial;

import java.util.List;
import java.util.Vector;

public class ContentResponse extends BaseResponse {
	public List<Tutorial> tutorialItems = new Vector<Tutorial>();
	public List<Help> helpItems = new Vector<Help>();
}
