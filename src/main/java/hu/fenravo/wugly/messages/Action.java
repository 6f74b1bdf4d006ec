/*
 * Single callback that receives a payload object, or null when a message carries no payload.
 */
package hu.fenravo.wugly.messages;

public interface Action {
	void onAction(Object data);
}
