package com.lanronia.common.datasource.explorer.actions;

/**
 * Checked exception for the case where an action has failed.
 */
class ActionFailedException extends Exception {
	/**
	 * Fixed serial version so serialized instances stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = 6478630040433089066L;

	/**
	 * @param oMessage
	 *            - the message
	 */
	public ActionFailedException(String oMessage) {
		super(oMessage);
	}
}
