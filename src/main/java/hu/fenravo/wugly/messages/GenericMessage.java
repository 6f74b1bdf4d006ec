package hu.fenravo.wugly.messages;

/**
 * A message carrying content, which MessageHandler hands to each action.
 */
public class GenericMessage<C> extends BaseMessage {
	private C mContent;

	public GenericMessage(C content) {
		mContent = content;
	}

	public C getContent() {
		return mContent;
	}
}
