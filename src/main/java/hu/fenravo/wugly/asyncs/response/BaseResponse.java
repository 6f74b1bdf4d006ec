/*
 * Shared result for async calls: a success flag plus an error that is null when none occurred.
 */
package hu.fenravo.wugly.asyncs.response;

import hu.fenravo.wugly.data.entities.ErrorEntity;

public class BaseResponse {
	public boolean success;

	public ErrorEntity error;

	public boolean noError() {
		return error == null;
	}

	public boolean hasError() {
		return error != null;
	}
}
