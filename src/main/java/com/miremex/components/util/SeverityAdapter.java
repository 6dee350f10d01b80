/*
 * Maps each Severity constant to the matching Eclipse IStatus severity code, using an EnumMapper
 * built from value pairs.
 */
package com.miremex.components.util;

import com.miremex.util.EnumMapper;
import com.miremex.util.Severity;

import org.eclipse.core.runtime.IStatus;

public class SeverityAdapter
{
	public static final EnumMapper<Integer> eclipseSeverityMapper = new EnumMapper<>(
		new Object[][] {
				{Severity.ERROR, IStatus.ERROR},
				{Severity.WARNING, IStatus.WARNING},
				{Severity.INFO, IStatus.INFO},				
				{Severity.OK, IStatus.OK},
		});
}
