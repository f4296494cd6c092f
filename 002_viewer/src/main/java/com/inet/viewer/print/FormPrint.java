package com.inet.viewer.print;

import javax.print.attribute.DocAttribute;
import javax.print.attribute.PrintJobAttribute;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Implementation specific printing attribute with the name <CODE>FormPrint</CODE>.
 * It can be used as <CODE>DocAttribute</CODE>, <CODE>PrintRequestAttribute</CODE>
 * and <CODE>PrintJobAttribute</CODE>.
 */

public class FormPrint implements DocAttribute, PrintRequestAttribute, PrintJobAttribute
{

	/**
	 * Get the printing attribute class which is to be used as the
	 * "category" for this printing attribute value.
	 * <P>
	 * The <CODE>FormPrint</CODE> attribute is an
	 * implementation specific attribute and its category
	 * is therefore its own class type
	 *
	 * @return  The class of this attribute
	 *
	 */
	public Class getCategory()
	{
	// The category is the runtime class. An attribute set keyed by category holds at most one
	// FormPrint.
	return this.getClass();
	}

	/**
	 * Get the name of the category of which this attribute value is an
	 * instance.
	 *
	 * @return  Attribute category name
	 *
	 */
	public String getName()
	{
	// Instances carry no value, so any two are interchangeable apart from identity.
	return "FormPrint";
	}

}
