/*
 * Async result for a scan that adds nothing to the base success flag and error.
 */
package hu.fenravo.wugly.asyncs.response;

public class ScanResponse extends BaseResponse {
}
