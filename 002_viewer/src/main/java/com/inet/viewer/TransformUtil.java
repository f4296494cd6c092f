package com.inet.viewer;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * INTERNAL
 *
 * Utility class to aid in the common use of transformations
 */
public final class TransformUtil
{
    /**
     * Returns the rotation associated with the {@link AffineTransform}.
     * The rotation is returned in radians.
     * The rotation lies between -pi/2 and +pi/2
     * @param at the AffineTransform
     * @return the rotation of the AffineTransform in radians
     */
    public static double getRotation(AffineTransform at)
    {
        // The angle is read off the image of the unit x vector.
        Point2D.Float p0 = new Point2D.Float(0, 0);
        Point2D.Float p1 = new Point2D.Float(1, 0);
        at.transform(p0, p0);
        at.transform(p1, p1);
        Point2D.Float x = new Point2D.Float((float)(p1.getX() - p0.getX()), (float)(p1.getY() - p0.getY()));
        // Normalising to unit length removes any scaling. A 30 degree rotation gives y = 0.5 and
        // pi/6, and 150 degrees gives the same, hence the -pi/2..pi/2 range.
        AffineTransform.getScaleInstance(1 / x.distance(0, 0), 1 / x.distance(0, 0)).transform(x, x);
        return Math.asin(x.getY());
    }
}
