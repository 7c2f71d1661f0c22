package com.lanronia.common.datasource.explorer.actions;

import java.util.Collection;

/**
 * Carries one short summary message plus the individual failure messages collected during a batch
 * of deletions in RemoveMultipleJob.
 */
class MultipleActionsFailedException extends Exception
{
	private static final long serialVersionUID = 4482029800862649428L;
	private Collection<String> errorMessages = null;
	
	public MultipleActionsFailedException(String shortMsg, Collection<String> errorMsgs)
	{
		super(shortMsg);
		errorMessages = errorMsgs;
	}
	
	public Collection<String> getErrorMessages()
	{
		return errorMessages;
	}
}
