/*
 * Draws a fixed 23x22 toolbar button with a raised or sunken 3D border and an image. It handles
 * its own mouse events through enableEvents, without listeners. A press inside arms the button and
 * sinks it. Dragging out raises it, and dragging back in sinks it again. A release while sunken
 * raises it and fires an ACTION_PERFORMED event to the listeners chained by AWTEventMulticaster,
 * among them the viewer registered by setViewer.
 */
package com.inet.viewer;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * Toolbar button with a 3D border.
 */
final class ToolbarButton extends Canvas {
    private Image image; // Normal Image
    private Image disabledImage;
    /**
     * True while drawn sunken; set on a press and by drags back inside.
     */
    private boolean pressed;
    /**
     * Own enabled flag; disable does not call the superclass, so events still arrive and only this
     * flag gates them.
     */
    private boolean enabled;
    /**
     * Set by a press that arms the button, cleared on release; while set, further presses are
     * ignored.
     */
    private boolean armed;
    /**
     * Multicaster chain, null until a listener is added.
     */
    private transient ActionListener actionListener = null;
    private ReportViewerBean viewer; // the bean whose toolbar holds this button
    /**
     * One shared instance is returned by the size methods.
     */
    private static final Dimension PREFERRED_SIZE = new Dimension( 23, 22 );

    ToolbarButton() {
        this.setSize( PREFERRED_SIZE );
        // Needed so that processMouseEvent and processMouseMotionEvent receive events even with no
        // listeners registered.
        enableEvents( AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK );
        enable();
    }

    final synchronized void addActionListener( ActionListener l_ ) {
        actionListener = AWTEventMulticaster.add( actionListener, l_ );
    }

    private void dispatchAction( ActionEvent actionEvent_ ) {
        // Dispatch the ActionEvent to the current ActionListeners
        if ( actionListener != null ) {
            actionListener.actionPerformed( actionEvent_ );
        }
    }

    public final void processMouseEvent( MouseEvent mouseEvent_ ) {
        switch ( mouseEvent_.getID() ) {
            case MouseEvent.MOUSE_PRESSED: {
                // Only a press inside an enabled, unarmed button arms it.
                if ( enabled && !armed && inside( mouseEvent_.getX(), mouseEvent_.getY() ) ) {
                    if ( !pressed ) {
                        armed = true;
                        setPressed( true );
                    }
                }
                break;
            }
            case MouseEvent.MOUSE_RELEASED: {
                if ( enabled ) {
                    armed = false;
                    // Fires only if the button is still sunken, so dragging out before releasing
                    // cancels the action.
                    if ( pressed ) {
                        setPressed( false );
                        // Paints the raised state at once, before the listeners run.
                        ToolbarButton.this.paint( ToolbarButton.this.getGraphics() );
                        if ( enabled ) {
                            if ( inside( mouseEvent_.getX(), mouseEvent_.getY() ) ) {
                                fireAction();
                            }
                        }
                    }
                }
                break;
            }
        }
        // Passes the event on so any registered mouse listeners still get it.
        super.processMouseEvent( mouseEvent_ );
    }

    public final void processMouseMotionEvent( MouseEvent mouseEvent_ ) {
        switch ( mouseEvent_.getID() ) {
            case MouseEvent.MOUSE_DRAGGED:
                if ( enabled ) {
                    if ( inside( mouseEvent_.getX(), mouseEvent_.getY() ) ) {
                        if ( !pressed ) {
                            setPressed( true );
                        }
                    } else {
                        if ( pressed ) {
                            setPressed( false );
                        }
                    }
                }
                break;
        }
        super.processMouseMotionEvent( mouseEvent_ );
    }

    /**
     * The event carries this button as source and a null command string.
     */
    private void fireAction() {
        dispatchAction( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, null ) );
    }

    final void setViewer( ReportViewerBean viewer_ ) {
        viewer = viewer_;
        // Each call adds the viewer again, so it would receive one event per call.
        addActionListener( viewer_ );
    }

    final void setImage( Image image_ ) {
        image = image_;
    }

    final void setDisabledImage( Image image_ ) {
        disabledImage = image_;
    }

    private void setPressed( boolean _pressed ) {
        pressed = _pressed;
        repaint();
    }

    public final Dimension minimumSize(){
        return PREFERRED_SIZE;
    }

    public final Dimension preferredSize(){
        return PREFERRED_SIZE;
    }

    public final void paint( Graphics g_ ) {
        // For the 23x22 size these are 22 and 21, the last pixel column and row.
        int hipX = this.size().width - 1; // Highlight border.
        int hipY = this.size().height - 1;
        int lopX = 0; // Shadow border.
        int lopY = 0;
        hipX += lopX;
        hipY += lopY;

        // Sunken: highlight on the bottom and right edges, shadows on the top and left edges.
        if ( pressed ) {
            g_.setColor( ReportViewerBean.highlightColor );
            g_.drawLine( lopX, hipY, hipX - 1, hipY );
            g_.drawLine( hipX, lopY, hipX, hipY );
            g_.setColor( ReportViewerBean.darkShadowColor );
            g_.drawLine( lopX, lopY, lopX, hipY - 1 );
            g_.drawLine( lopX, lopY, hipX - 1, lopY );
            g_.setColor( ReportViewerBean.shadowColor );
            g_.drawLine( lopX + 1, lopY + 1, lopX + 1, hipY - 2 );
            g_.drawLine( lopX + 1, lopY + 1, hipX - 2, lopY + 1 );

            if ( !enabled && (disabledImage != null) ) {
                g_.drawImage( disabledImage, lopX + 3, lopY + 3, this );
            } else if ( image != null ) {
                // Shifted one pixel further than the raised image to look pushed in.
                g_.drawImage( image, lopX + 4, lopY + 4, this );
            }
        } else {
            g_.setColor( ReportViewerBean.darkShadowColor );
            g_.drawLine( lopX, hipY, hipX - 1, hipY );
            g_.drawLine( hipX, lopY, hipX, hipY );
            g_.setColor( ReportViewerBean.shadowColor );
            g_.drawLine( lopX + 1, hipY - 1, hipX - 2, hipY - 1 );
            g_.drawLine( hipX - 1, lopY + 1, hipX - 1, hipY - 1 );
            g_.setColor( ReportViewerBean.highlightColor );
            g_.drawLine( lopX, lopY, lopX, hipY - 1 );
            g_.drawLine( lopX, lopY, hipX - 1, lopY );

            if ( !enabled && (disabledImage != null) ) {
                g_.drawImage( disabledImage, lopX + 3, lopY + 3, this );
            } else if ( image != null ) {
                g_.drawImage( image, lopX + 3, lopY + 3, this );
            }
        }
    }

    public final void enable(){
        // Unlike disable, this also updates the superclass state.
        super.enable();
        enabled = true;
        repaint();
    }

    public final void disable(){
        enabled = false;
        repaint();
    }
}
