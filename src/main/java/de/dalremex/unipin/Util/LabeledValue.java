package de.dalremex.unipin.Util;

/**
 * Simple data holder storing a textual label together with its 
 * message level.
 */
public final class LabeledValue {
	
	//message classification
	public MessageLevel kind;
	
	//default message 
	public String label;
	
	//indicator for uninitialized message
	private static final MessageLevel DEFAULT_KIND = null;
	
	/**
	 * Default constructor: contains an empty String instead of 
	 * a message and the default level.
	 */
	public LabeledValue() {
		// kind starts as null, so readers must handle a missing level. label starts empty, not
		// null.
		kind = DEFAULT_KIND;
		label = "";
	}
	
	/**
	 * Set the attributes of this LabeledValue object to 
	 * the given information
	 * @param kind level of the message
	 * @param label message text
	 */
	public LabeledValue(MessageLevel kind, String label) {
		this.kind = kind;
		this.label = label;
	}
	
}
