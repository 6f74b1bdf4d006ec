package hu.fenravo.wugly.messages;

import java.lang.ref.WeakReference;

/**
 * Holds its recipient weakly; the entry is alive while the recipient is.
 */
public abstract class BaseWeakAction<T> implements IWeakAction {
	private final WeakReference<Object> mRecipient;
	private T mAction;

	public BaseWeakAction(Object recipient, T action) {
		mRecipient = new WeakReference<Object>(recipient);
		mAction = action;
	}

	@Override
	public Object getRecipient() {
		return mRecipient.get();
	}

	@Override
	public boolean isAlive() {
		return mRecipient.get() != null;
	}

	public T getAction() {
		return mAction;
	}

	/**
	 * Ends this entry when source is its recipient.
	 */
	@Override
	public void PrepareToBeCollected(Object source) {
		if (mRecipient.get() == source) {
			mRecipient.clear();
			mAction = null;
		}
	}
}
