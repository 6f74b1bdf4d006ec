/*
 * Contract for a registered callback that can report liveness, be prepared for removal, and run.
 */
package hu.fenravo.wugly.messages;

public interface IWeakAction {
	Object getRecipient();
	boolean isAlive();
	void PrepareToBeCollected(Object source);
	void Execute();
	void Execute(Object obj);
}
