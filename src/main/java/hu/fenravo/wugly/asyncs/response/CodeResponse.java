/*
 * Async result carrying one Code, created empty up front rather than left null.
 */
package hu.fenravo.wugly.asyncs.response;

import hu.fenravo.wugly.data.entities.Code;

public class CodeResponse extends BaseResponse {
	public Code code = new Code();
}
