/*
 * Creates media size names at run time for custom paper dimensions. Each name is registered with a
 * MediaSize that keeps its orientation. Each new name is appended to two static lists, and its
 * enum value is its index in them, so the string and value tables cover every name made so far.
 */
package com.inet.viewer.print;

import java.util.ArrayList;

import javax.print.attribute.EnumSyntax;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

public final class CustomMediaSize extends MediaSizeName
{
	private static ArrayList customNames = new ArrayList();
	private static ArrayList customValues = new ArrayList();

	public CustomMediaSize( final float x, final float y, final int units )
	{
	// Example: the first custom size gets the value 0 and the name "Custom 297.0 x 210.0".
	super( customNames.size() );
	customNames.add( "Custom "+x+" x "+y );
	customValues.add( this );

	// MediaSize needs x <= y, so the orientation is remembered separately
	final class OrientedMediaSize extends MediaSize
	{
	    /**
	     * For x=297 and y=210, the size is stored as 210 x 297 and swapped is true, so getX
	     * returns 297 again.
	     */
	    private final boolean swapped = x>y;

	    OrientedMediaSize()
	    {
		super( Math.min( x, y ), Math.max( x, y ), units, CustomMediaSize.this );
	    }

	    public final float getX( int units )
	    {
		if( swapped ) return super.getY( units );
		return super.getX( units );
	    }

	    public final float getY( int units )
	    {
		if( swapped ) return super.getX( units );
		return super.getY( units );
	    }

	    public final boolean equals( Object obj )
	    {
		if( super.equals( obj ) && obj instanceof OrientedMediaSize && ((OrientedMediaSize)obj).swapped==swapped ) return true;
		return false;
	    }
	}
	// The instance is not kept, because the MediaSize constructor has already linked the size to
	// this name.
	new OrientedMediaSize();
	}

	protected final String[] getStringTable()
	{
	String[] table = new String[ customNames.size() ];
	table = (String[])customNames.toArray( table );
	return table;
	}

	protected final EnumSyntax[] getEnumValueTable()
	{
	MediaSizeName[] table = new MediaSizeName[ customValues.size() ];
	table = (MediaSizeName[])customValues.toArray( table );
	return table;
	}
}
