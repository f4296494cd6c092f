package com.inet.viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * A layout manager that wraps the content.
 */
public final class WrapLayout implements LayoutManager2
{

    /**
     * Stores all components.
     */
    private ArrayList<Component> components;

    /**
     * Stores bounds that the component had on inserting.
     */
    private ArrayList<Rectangle> bounds;

    /**
     * Width for which the last computed size is still valid, -1 if none.
     */
    private int cachedWidth;

    /**
     * Creator.
     */
    public WrapLayout() {
        // components and bounds are parallel lists: entry i of bounds belongs to component i.
        this.components = new ArrayList<>();
        this.bounds = new ArrayList<>();
        this.cachedWidth = -1;
    }

    @Override
    public void addLayoutComponent(final String name, final Component comp) {
        synchronized( comp.getTreeLock() )
        {
            components.add( comp );
            // These bounds are kept until minimumLayoutSize overwrites them.
            bounds.add( comp.getBounds() );
            cachedWidth = -1;
        }
    }

    @Override
    public void layoutContainer(final Container target) {
        synchronized( target.getTreeLock() )
        {
            int targetWidth = target.getWidth();
            Insets insets = target.getInsets();

            int containerWidth = targetWidth - ( insets.left + insets.right );
            // Stores for every component the height of the line it is placed in.
            int[] componentsToAddHeight = new int[ components.size() ];

            // Fill the array with -1
            for( int m = 0; m < componentsToAddHeight.length; m++ )
            {
                // -1 marks a component whose line height is not yet known.
                componentsToAddHeight[ m ] = -1;
            }

            int lineHeight = -1;
            int x = 0;

            // Rearrange the components.
            for( int i = 0; i < components.size(); i++ )
            {
                Component comp = components.get( i );

                int width = comp.getMinimumSize().width;
                int height = comp.getMinimumSize().height;

                if( lineHeight == -1 )
                {
                    lineHeight = height;
                }
                else if( x + width <= containerWidth )
                {
                    lineHeight = height > lineHeight ? height : lineHeight;
                }
                // With containerWidth 100, x 80 and width 30, the component opens a new line and x
                // becomes 30.
                if( x + width > containerWidth )
                { // Max length reached, start new line
                    // Go back and assign the line height to all components of the finished line
                    for( int c = i - 1; c >= 0; c-- )
                    {
                        // Lines are contiguous, so walking back stops at the first entry already
                        // filled for an earlier line.
                        if( componentsToAddHeight[ c ] == -1 )
                        {
                            componentsToAddHeight[ c ] = lineHeight;
                        }
                        else
                        {
                            break;
                        }
                    }
                    lineHeight = height;
                    x = width;
                }
                else
                {
                    x += width;
                }
            }

            // Assign the line height to the components of the last line.
            for( int c = components.size() - 1; c >= 0; c-- )
            {
                // The last line never triggers a wrap, so its components are filled here.
                if( componentsToAddHeight[ c ] == -1 )
                {
                    componentsToAddHeight[ c ] = lineHeight;
                }
                else
                {
                    break;
                }
            }

            // Positions x and y in bounds come from minimumLayoutSize; this pass only shifts them
            // by the container insets and centres each one vertically in its line.
            for( int i = 0; i < components.size(); i++ )
            {
                Component comp = components.get( i );
                Rectangle bound = bounds.get( i );
                ( (JComponent)comp ).getInsets();

                bound.x += insets.left;
                bound.y += insets.top;

                // Try to center them
                int height = ( componentsToAddHeight[ i ] - bound.height ) / 2;
                // For example a line height of 30 and a component height of 20 give an offset of
                // 5; integer division rounds odd differences down.
                bound.y += height;

                comp.setBounds( bound );
            }
        }
    }

    /**
     * Overriden from {@link LayoutManager2}.
     * 
     * @param parent the Container.
     * @return the dimensions for parent.
     */
    @Override
    public Dimension minimumLayoutSize(final Container parent) {

        synchronized( parent.getTreeLock() )
        {
            int target_width = parent.getWidth();

            // Check for a cached value
            if( cachedWidth == target_width )
            {
                // The width is unchanged since the last computation on a valid container, so the
                // current size is reused. Adding, removing or invalidateLayout reset cachedWidth
                // to -1.
                return parent.getSize();
            }

            Insets insets = parent.getInsets();
            int dim_width = target_width - ( insets.left + insets.right );

            int lineHeight = 0;
            int x = 0;
            int y = 0;

            for( int thisI = 0; thisI < components.size(); thisI++ )
            {
                Component comp = components.get( thisI );
                // Invisible components take no space and keep their last stored bounds.
                if( comp.isVisible() )
                {
                    Rectangle bound = bounds.get( thisI );
                    int width = comp.getMinimumSize().width;
                    int height = comp.getMinimumSize().height;
                    if( comp instanceof JToolBar.Separator )
                    {
                        // Workaround
                        if( width == 1 )
                        {
                            width = 2;
                            height = lineHeight;
                        }
                    }
                    if( x + width > dim_width )
                    { // Max length reached
                        // Before wrapping, y moves down by the tallest height of the finished
                        // line.
                        y += lineHeight;
                        x = 0;
                        bound.x = x;
                        bound.y = y;
                        lineHeight = height;
                        x = width;
                    }
                    else
                    {
                        bound.x = x;
                        bound.y = y;
                        x += width;
                        lineHeight = height > lineHeight ? height : lineHeight;
                    }
                    bound.width = width;
                    bound.height = height;
                }
            }

            int dim_height = y + lineHeight;

            // The returned width always equals the container's current width; only the height
            // grows with the number of lines.
            dim_width = dim_width + ( insets.left + insets.right );
            if( parent.isValid() )
            { // Cache the width only for a valid container
                // cachedWidth holds the full width including insets, the same value compared
                // against parent.getWidth().
                cachedWidth = dim_width;
            }
            // Return new dimension
            return new Dimension( dim_width, dim_height + ( insets.top + insets.bottom ) );
        }
    }

    /*
     * (non-Javadoc)
     * @see java.awt.LayoutManager
     */
    @Override
    public Dimension preferredLayoutSize(final Container target) {
        // Preferred and maximum sizes equal the minimum, so the container always asks for exactly
        // the wrapped size.
        return minimumLayoutSize( target );
    }

    /*
     * (non-Javadoc)
     * @see java.awt.LayoutManager
     */
    @Override
    public void removeLayoutComponent(final Component comp) {
        synchronized( comp.getTreeLock() )
        {
            // The index is taken before removal so bounds stays parallel to components; a
            // component not in the list gives -1 and bounds.remove throws.
            int index = components.indexOf( comp );
            bounds.remove( index );
            components.remove( comp );
            cachedWidth = -1;
        }
    }

    /**
     * Overriden from {@link LayoutManager2}.
     * 
     * @param target the Container.
     * @return 0.0f.
     */
    @Override
    public float getLayoutAlignmentX(final Container target) {
        return 0.0F;
    }

    /**
     * Overriden from {@link LayoutManager2}.
     * 
     * @param target the Container.
     * @return 0.5f.
     */
    @Override
    public float getLayoutAlignmentY(final Container target) {
        return 0.5f;
    }

    /**
     * Overriden from {@link LayoutManager2}.
     * 
     * @param target the Container.
     */
    @Override
    public void invalidateLayout(final Container target) {
        cachedWidth = -1;
    }

    /**
     * For {@link LayoutManager2} interface. We define this method to take the same result as minimumLayoutSize.
     * 
     * @param target the Container.
     * @return the maximum size for target. It is equal to the minimum layout size.
     */
    @Override
    public Dimension maximumLayoutSize(final Container target) {
        return minimumLayoutSize( target );
    }

    /**
     * Overriden from {@link LayoutManager2}.
     * 
     * @param comp the Component
     * @param constraint the Object of constraints.
     */
    @Override
    public void addLayoutComponent(final Component comp, final Object constraint) {
        synchronized( comp.getTreeLock() )
        {
            components.add( comp );
            bounds.add( comp.getBounds() );
            cachedWidth = -1;
        }
    }

}
