/*
 * Posts the task entity's form through BasePostCallable and parses the reply as a CodeResponse.
 */
package hu.fenravo.wugly.asyncs.callables;

import hu.fenravo.wugly.asyncs.response.CodeResponse;
import hu.fenravo.wugly.asyncs.tasks.AbstractTask;

public class CodeCallable extends BasePostCallable<CodeResponse> {

	public CodeCallable(AbstractTask.Entity entity) {
		super(entity, CodeResponse.class);
	}
}
