/*
 * Posts the task entity's form through BasePostCallable and reads the reply as a plain
 * BaseResponse.
 */
package hu.fenravo.wugly.asyncs.callables;

import hu.fenravo.wugly.asyncs.response.BaseResponse;
import hu.fenravo.wugly.asyncs.tasks.AbstractTask;

public class AttachUserCallable extends BasePostCallable<BaseResponse> {

	public AttachUserCallable(AbstractTask.Entity entity) {
		super(entity, BaseResponse.class);
	}
}
