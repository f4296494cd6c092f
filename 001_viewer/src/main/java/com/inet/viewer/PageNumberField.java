package com.inet.viewer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

/**
 * This panel contains a page number input field & a text label ("of N"). The label
 *   shows "of N++" while the last page number is not yet known. The bean listens
 *   to the input field.
 */
public final class PageNumberField extends Panel {
    ReportViewerBean viewer;
    Label label;
    TextField textField;

    public PageNumberField( ReportViewerBean viewer_ ) {
        viewer = viewer_;
        try {
            // The trailing spaces widen the label's initial size, leaving room for the longer "of
            // N++" text set later.
            String labelText = viewer_.getLocalizedText( "of" ) + " ?     ";
            label = new Label( labelText, Label.LEFT );
            textField = new TextField();
            textField.setColumns( 4 );
            textField.addTextListener( viewer_ );
            textField.addActionListener( viewer_ ); //Listen to the Enter key
            textField.addMouseListener( viewer_ );
            setLayout( new FlowLayout() );
            textField.setBackground( Color.white );
            add( textField );
            add( label );
            setBackground( ReportViewerBean.backgroundColor );
        } catch (Exception e) {
            // Components created before a failure stay in place. Fields after that point may
            // remain null.
            e.printStackTrace();
        }
    }

    public final void paint( Graphics g_ ) {
        // The label is rebuilt on every paint. "++" marks a last page number that is not yet
        // known. Four spaces take its place once the number is known.
        String labelText = viewer.getLocalizedText( "of" ) + " " + viewer.getLastPageNumber();
        if ( !viewer.getLastPageNumberKnown() ) {
            labelText = labelText + "++";
        } else {
            labelText = labelText + "    ";
        }
        // setText runs only when the text changed, so a paint does not repeat identical label
        // updates.
        if ( !labelText.equals( label.getText() ) ) {
            label.setText( labelText );
        }
        super.paint( g_ );
    }
}
