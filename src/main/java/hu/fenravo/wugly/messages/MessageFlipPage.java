/*
 * Message type with no fields of its own; handlers receive it by subscribing under its exact
 * class.
 */
package hu.fenravo.wugly.messages;

public class MessageFlipPage extends BaseMessage {
	public MessageFlipPage() {
		super();
	}

	public MessageFlipPage(Object sender) {
		super(sender);
	}

	public MessageFlipPage(Object sender, Object destination) {
		super(sender, destination);
	}
}
