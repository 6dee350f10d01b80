package com.miremex.util;

/**
 * Base of the message classes: {@code initializeMessages} fills their static String fields from
 * the named properties bundle.
 */
public abstract class NLS extends org.eclipse.osgi.util.NLS {
}
