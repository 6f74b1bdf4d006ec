package hu.fenravo.wugly.messages;

/**
 * Base of the messages MessageHandler dispatches; sender and destination are optional.
 */
public class BaseMessage {
	protected Object mSender;
	protected Object mDestination;

	public BaseMessage() {
	}

	public BaseMessage(Object sender) {
		mSender = sender;
	}

	public BaseMessage(Object sender, Object destination) {
		mSender = sender;
		mDestination = destination;
	}
}
