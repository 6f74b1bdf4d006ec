/*
 * Action wrapper whose Execute methods call onAction, with null or the given data, only while
 * isAlive reports true.
 */
package hu.fenravo.wugly.messages;

public class WeakAction extends BaseWeakAction<Action> {

	public WeakAction(Object recipient, Action action) {
		super(recipient, action);
	}

	@Override
	public void Execute() {
		if (isAlive())
			getAction().onAction(null);
	}

	@Override
	public void Execute(Object data) {
		if (isAlive())
			getAction().onAction(data);
	}
}
