package com.inet.viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.BoxLayout;

/**
 * A BoxLayout wrapper that invalidates the container layout on component addition/removal.
 *
 */
public final class InvalidatingBoxLayout extends BoxLayout implements LayoutManager
{
    Container container;

    /**
     * Creates a new InvalidatingBoxLayout for the specified container and axis.
     *
     * @param container the container to layout
     * @param axis the axis (X_AXIS, Y_AXIS, LINE_AXIS, or PAGE_AXIS)
     */
    public InvalidatingBoxLayout(Container container, int axis) {
        super( container, axis );
        this.container = container;
    }

    @Override
    public final void addLayoutComponent(String name, Component comp) {
        super.addLayoutComponent(name, comp);
        // BoxLayout caches size requirements. Invalidating after every add or remove drops that
        // cache, so the next layout recomputes it.
        invalidateLayout(container);
    }

    @Override
    public final void addLayoutComponent(Component comp, Object constraints) {
        super.addLayoutComponent(comp, constraints);
        invalidateLayout(container);
    }

    @Override
    public final void removeLayoutComponent(Component comp) {
        super.removeLayoutComponent(comp);
        invalidateLayout(container);
    }

}
