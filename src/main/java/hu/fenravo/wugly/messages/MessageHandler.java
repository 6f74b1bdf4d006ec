/*
 * Routes messages to callbacks registered under a message class. register wraps each recipient and
 * Action in a WeakAction and appends it to that class's list. sendMessage looks the list up by the
 * message's exact runtime class and runs each entry, either without data or with the message
 * content. unregister asks each entry of a class to prepare for collection with a source. Both
 * register and unregister then sweep every list, dropping entries that report not alive.
 */
package hu.fenravo.wugly.messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageHandler {

	/**
	 * Keyed by exact class, so a message of a subclass never reaches callbacks registered under
	 * its superclass; lists emptied by cleanUp stay in the map.
	 */
	private Map<Class<?>, List<IWeakAction>> mActions;

	public MessageHandler() {
		mActions = new HashMap<Class<?>, List<IWeakAction>>();
	}

	public void register(Class<?> clazz, Object recipient, Action action) {
		register(clazz, new WeakAction(recipient, action));
	}

	private void register(Class<?> clazz, IWeakAction action) {
		List<IWeakAction> actions = getOrCreate(clazz);
		actions.add(action);
		cleanUp();
	}

	private List<IWeakAction> getOrCreate(Class<?> clazz) {
		List<IWeakAction> actions;
		if (mActions.containsKey(clazz)) {
			actions = mActions.get(clazz);
		} else {
			actions = new ArrayList<IWeakAction>();
			mActions.put(clazz, actions);
		}
		return actions;
	}

	public void sendMessage(BaseMessage msg) {
		Class<?> clazz = msg.getClass();
		if (!mActions.containsKey(clazz)) return;

		// A copy, so an action may register or unregister while the message is dispatched.
		List<IWeakAction> actions = new ArrayList<IWeakAction>(mActions.get(clazz));
		for (IWeakAction action : actions)
			action.Execute();
	}

	public <C> void sendMessage(GenericMessage<C> msg) {
		Class<?> clazz = msg.getClass();
		if (!mActions.containsKey(clazz)) return;

		List<IWeakAction> actions = new ArrayList<IWeakAction>(mActions.get(clazz));
		for (IWeakAction action : actions)
			action.Execute(msg.getContent());
	}

	public void unregister(Class<?> clazz, Object source) {
		if (mActions.containsKey(clazz)) {
			List<IWeakAction> actions = mActions.get(clazz);
			// This loop removes nothing itself; entries leave only afterwards, in cleanUp, and
			// only if they then report not alive.
			for (IWeakAction action : actions)
				action.PrepareToBeCollected(source);
		}
		cleanUp();
	}

	private void cleanUp() {
		Set<Class<?>> keys = mActions.keySet();
		for (Class<?> key : keys) {
			List<IWeakAction> values = mActions.get(key);
			int size = values.size();
			// Walks each list from its end, so removing an entry never shifts the indices still to
			// be visited.
			while (--size >= 0) {
				IWeakAction value = values.get(size);
				if (!value.isAlive()) {
					values.remove(value);
				}
			}
		}
	}
}
