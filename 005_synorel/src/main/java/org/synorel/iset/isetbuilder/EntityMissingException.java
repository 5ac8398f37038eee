package org.synorel.iset.isetbuilder;

/**
 * An exception class that wraps problems retrieving an entity
 * during the process of loading an ISET package.
 * 
 */
public class EntityMissingException extends Exception
{
	public EntityMissingException()
	{
		super();
	}

	public EntityMissingException(String message)
	{
		super( message );
	}

	/**
	 * Thrown by ISetDataManager.buildIsetAsByteArray(inputStream, dr) when the resolver returns no
	 * data for a referenced file entity.
	 */
	public EntityMissingException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public EntityMissingException(Throwable cause)
	{
		super(cause);
	}
}
