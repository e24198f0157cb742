/*
 * A checked exception that carries an ExceptionCode beside its message, read back through code().
 */
package com.cydevan.skynest.socialnetwork;

/**
 * Thrown when a social service cannot be created.
 */
public class SocialServiceExceptions extends Exception
{
	public enum ExceptionCode
	{
		/**
		 * The only code defined, so code() returns either this value or null.
		 */
		UNKNOWN_EXCEPTION
	}

	private final ExceptionCode code;

	public SocialServiceExceptions(String message, ExceptionCode code)
	{
		super(message);
		this.code = code;
	}

	public ExceptionCode code()
	{
		return code;
	}
}
