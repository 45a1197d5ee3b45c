/*
 * Abstract factory; each subclass decides how the ExamineSTS returned by createInstance is built.
 */
package com.branevel.examine.domain.soap.security.sts;

public abstract class ExamineSTSFactory 
{
	public abstract ExamineSTS createInstance();
}
