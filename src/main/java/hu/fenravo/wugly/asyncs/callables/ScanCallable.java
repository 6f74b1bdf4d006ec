/*
 * Posts the task entity's form through BasePostCallable and parses the reply as a ScanResponse.
 */
package hu.fenravo.wugly.asyncs.callables;

import hu.fenravo.wugly.asyncs.response.ScanResponse;
import hu.fenravo.wugly.asyncs.tasks.AbstractTask;

public class ScanCallable extends BasePostCallable<ScanResponse> {

	public ScanCallable(AbstractTask.Entity entity) {
		super(entity, ScanResponse.class);
	}
}
