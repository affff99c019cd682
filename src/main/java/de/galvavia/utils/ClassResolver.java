package de.galvavia.utils;

/**
 * ClassResolver.java
 * This class loads classes by name, e.g. the user's Java classes named in a mapping call.
 * By default it uses the context class loader of the current thread.
 *
 */

public class ClassResolver {

	public Class<?> resolveClass(String name) throws ClassNotFoundException
	{
		return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
	}
}
