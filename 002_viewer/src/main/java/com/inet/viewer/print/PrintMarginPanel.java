/*
 * Lets the user edit the four page margins of a print job and stores them as a MediaPrintableArea
 * in the PrintSettings attribute set. Edits reach commitMargins when a field loses focus or fires
 * an action. It turns the displayed margins from the current orientation into portrait-relative
 * ones, computeMargins checks them against the paper and the printer's printable area, and
 * showMargins turns the stored values back for display. The leftValue, topValue, rightValue and
 * bottomValue fields keep the last accepted margins between calls. refresh fills the fields from
 * the attributes and must run before the user edits them, because commitMargins casts each field
 * value to Float.
 */
package com.inet.viewer.print;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.Size2DSyntax;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.NumberFormatter;

/**
 * Panel for editing the page margins of a print job
 */
final class PrintMarginPanel extends JPanel implements ActionListener, FocusListener {

    private final PrintSettings settings;
    private JCheckBox formCheckBox;
    private JFormattedTextField topMarginField;
    private JFormattedTextField bottomMarginField;
    private JFormattedTextField leftMarginField;
    private JFormattedTextField rightMarginField;
    /**
     * Unit constant from PrintSettings.getUnits(), either MediaPrintableArea.MM or, in every other
     * case, treated as inches. It is used for all size and area conversions and for the field
     * format.
     */
    private final int units;
    /**
     * Last accepted margins in portrait-relative orientation, in units. They stay null until
     * computeMargins first succeeds, and while any of them is null, computeMargins cannot reuse
     * the previous values.
     */
    private Float topValue;
    private Float rightValue;
    private Float leftValue;
    private Float bottomValue;

    /**
     * Category classes are looked up lazily through loadClass and then cached. Because they are
     * static, all panels share them.
     */
    static Class printableAreaClass;
    static Class mediaClass;
    static Class formPrintClass;
    static Class orientationClass;

    /**
     * @param settings the print settings to edit
     */
    PrintMarginPanel( final PrintSettings settings ) {
        this.settings = settings;
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c;
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.insets = PrintSettings.INSETS;
        setLayout( gridbag );
        setBorder( BorderFactory.createTitledBorder( PrintSettings.getMsg( "border.margins" ) ) ); //$NON-NLS-1$
        units = PrintSettings.getUnits();
        String u;
        DecimalFormat df;
        // Millimetre values allow three integer digits and inch values two. With the fraction
        // settings below, 10 is shown as "10.0" and 12.345 as "12.35".
        if( units == MediaPrintableArea.MM ) {
            df = new DecimalFormat( "###.##" ); //$NON-NLS-1$
            df.setMaximumIntegerDigits( 3 );
            u = PrintSettings.getMsg( "label.millimetres" ); //$NON-NLS-1$
        } else {
            df = new DecimalFormat( "##.##" ); //$NON-NLS-1$
            df.setMaximumIntegerDigits( 2 );
            u = PrintSettings.getMsg( "label.inches" ); //$NON-NLS-1$
        }
        df.setMinimumFractionDigits( 1 );
        df.setMaximumFractionDigits( 2 );
        df.setMinimumIntegerDigits( 1 );
        df.setParseIntegerOnly( false );
        df.setDecimalSeparatorAlwaysShown( true );
        NumberFormatter nf = new NumberFormatter( df );
        nf.setMinimum( new Float( 0 ) );
        nf.setMaximum( new Float( 999 ) );
        // allowsInvalid lets partial text be typed, and commitsOnValidEdit updates the value as
        // soon as the text parses within the range 0 to 999. The same formatter instance is passed
        // to all four fields.
        nf.setAllowsInvalid( true );
        nf.setCommitsOnValidEdit( true );
        formCheckBox = PrintSettings.createCheckBox( "checkbox.formprint", PrintSettings.getMsg( "checkbox.formprint" ), PrintSettings.getMnemonic( "checkbox.formprint.mnemonic" ), this ); //$NON-NLS-1$ //$NON-NLS-2$
        formCheckBox.setName( "Vcb_formprint" );
        leftMarginField = new JFormattedTextField( nf );
        leftMarginField.setName( "Vtf_leftMarginField" );
        leftMarginField.addFocusListener( this );
        leftMarginField.addActionListener( this );
        leftMarginField.getAccessibleContext().setAccessibleName( PrintSettings.getMsg( "label.leftmargin" ) ); //$NON-NLS-1$
        rightMarginField = new JFormattedTextField( nf );
        rightMarginField.setName( "Vtf_rightMarginField" );
        rightMarginField.addFocusListener( this );
        rightMarginField.addActionListener( this );
        rightMarginField.getAccessibleContext().setAccessibleName( PrintSettings.getMsg( "label.rightmargin" ) ); //$NON-NLS-1$
        topMarginField = new JFormattedTextField( nf );
        topMarginField.setName( "Vtf_topMarginField" );
        topMarginField.addFocusListener( this );
        topMarginField.addActionListener( this );
        topMarginField.getAccessibleContext().setAccessibleName( PrintSettings.getMsg( "label.topmargin" ) ); //$NON-NLS-1$
        bottomMarginField = new JFormattedTextField( nf );
        bottomMarginField.setName( "Vtf_bottomMarginField" );
        bottomMarginField.addFocusListener( this );
        bottomMarginField.addActionListener( this );
        bottomMarginField.getAccessibleContext().setAccessibleName( PrintSettings.getMsg( "label.bottommargin" ) ); //$NON-NLS-1$
        // Each label row is laid out above its field row: RELATIVE fills the left column and
        // REMAINDER ends the row. The empty JPanels act as spacer rows between groups.
        c.gridwidth = GridBagConstraints.REMAINDER;
        PrintSettings.addComponent( formCheckBox, this, gridbag, c );
        PrintSettings.addComponent( new JPanel(), this, gridbag, c );
        c.gridwidth = GridBagConstraints.RELATIVE;
        JLabel l = new JLabel( PrintSettings.getMsg( "label.leftmargin" ) + " " + u, SwingConstants.TRAILING ); //$NON-NLS-1$ //$NON-NLS-2$
        l.setDisplayedMnemonic( PrintSettings.getMnemonic( "label.leftmargin.mnemonic" ) ); //$NON-NLS-1$
        l.setLabelFor( leftMarginField );
        PrintSettings.addComponent( l, this, gridbag, c );
        c.gridwidth = GridBagConstraints.REMAINDER;
        l = new JLabel( PrintSettings.getMsg( "label.rightmargin" ) + " " + u, SwingConstants.TRAILING ); //$NON-NLS-1$ //$NON-NLS-2$
        l.setDisplayedMnemonic( PrintSettings.getMnemonic( "label.rightmargin.mnemonic" ) ); //$NON-NLS-1$
        l.setLabelFor( rightMarginField );
        PrintSettings.addComponent( l, this, gridbag, c );
        c.gridwidth = GridBagConstraints.RELATIVE;
        PrintSettings.addComponent( leftMarginField, this, gridbag, c );
        c.gridwidth = GridBagConstraints.REMAINDER;
        PrintSettings.addComponent( rightMarginField, this, gridbag, c );
        PrintSettings.addComponent( new JPanel(), this, gridbag, c );
        c.gridwidth = GridBagConstraints.RELATIVE;
        l = new JLabel( PrintSettings.getMsg( "label.topmargin" ) + " " + u, SwingConstants.TRAILING ); //$NON-NLS-1$ //$NON-NLS-2$
        l.setDisplayedMnemonic( PrintSettings.getMnemonic( "label.topmargin.mnemonic" ) ); //$NON-NLS-1$
        l.setLabelFor( topMarginField );
        PrintSettings.addComponent( l, this, gridbag, c );
        c.gridwidth = GridBagConstraints.REMAINDER;
        l = new JLabel( PrintSettings.getMsg( "label.bottommargin" ) + " " + u, SwingConstants.TRAILING ); //$NON-NLS-1$ //$NON-NLS-2$
        l.setDisplayedMnemonic( PrintSettings.getMnemonic( "label.bottommargin.mnemonic" ) ); //$NON-NLS-1$
        l.setLabelFor( bottomMarginField );
        PrintSettings.addComponent( l, this, gridbag, c );
        c.gridwidth = GridBagConstraints.RELATIVE;
        PrintSettings.addComponent( topMarginField, this, gridbag, c );
        c.gridwidth = GridBagConstraints.REMAINDER;
        PrintSettings.addComponent( bottomMarginField, this, gridbag, c );
    }

    @Override
    public final void actionPerformed( final ActionEvent e ) {
        Object o;
        // A checkbox toggle only switches the form-print mode and does not recompute margins.
        // Every other action comes from a margin field, so it commits the margins.
        if( ( o = e.getSource() ) == formCheckBox ) {
            updateFormPrint();
        } else {
            commitMargins();
        }
    }

    @Override
    public final void focusLost( final FocusEvent e ) {
        commitMargins();
    }

    @Override
    public final void focusGained( final FocusEvent e ) {
        // do nothing
    }

    /**
     * In form-print mode, the right and bottom fields are disabled because computeMargins derives
     * margins from the printable-area size instead of the user's input. The attribute is added or
     * removed using a fresh FormPrint instance.
     */
    private void updateFormPrint() {
        if( formCheckBox.isSelected() ) {
            settings.attributes.add( new FormPrint() );
            rightMarginField.setEnabled( false );
            bottomMarginField.setEnabled( false );
        } else {
            settings.attributes.remove( new FormPrint() );
            rightMarginField.setEnabled( true );
            bottomMarginField.setEnabled( true );
        }
    }

    /**
     * Expects each field to hold a Float, as set by showMargins. The swaps map on-screen sides to
     * paper sides, the inverse of showMargins. For example, in LANDSCAPE the displayed top becomes
     * the paper's left and the displayed left becomes the paper's bottom. A null or PORTRAIT
     * orientation leaves the values unchanged.
     */
    private void commitMargins() {
        float lv = ( (Float)leftMarginField.getValue() ).floatValue();
        float rv = ( (Float)rightMarginField.getValue() ).floatValue();
        float tv = ( (Float)topMarginField.getValue() ).floatValue();
        float bv = ( (Float)bottomMarginField.getValue() ).floatValue();
        OrientationRequested or = getOrientation();
        if( or == OrientationRequested.REVERSE_PORTRAIT ) {
            float t;
            t = lv;
            lv = rv;
            rv = t;
            t = tv;
            tv = bv;
            bv = t;
        } else if( or == OrientationRequested.LANDSCAPE ) {
            float t;
            t = lv;
            lv = tv;
            tv = rv;
            rv = bv;
            bv = t;
        } else if( or == OrientationRequested.REVERSE_LANDSCAPE ) {
            float t;
            t = lv;
            lv = bv;
            bv = rv;
            rv = tv;
            tv = t;
        }
        computeMargins( lv, rv, tv, bv );
        // Always redisplays the stored values, so input rejected by computeMargins is replaced by
        // the previous margins.
        showMargins( or );
    }

    /**
     * Receives portrait-relative margins. Any negative value means there is no input, and the
     * margins are then taken from the previous values or the current printable area. The result is
     * stored only when both the inner width and the inner height stay positive.
     */
    private void computeMargins( float lv, float rv, float tv, float bv ) {
        if( printableAreaClass == null ) {
            printableAreaClass = loadClass( "javax.print.attribute.standard.MediaPrintableArea" );
        }
        // pa is the printable area currently requested, falling back to the service default. It
        // provides initial margins and, in form mode, the fixed content size.
        MediaPrintableArea pa = (MediaPrintableArea)settings.attributes.get( printableAreaClass );
        if( pa == null ) {
            pa = (MediaPrintableArea)PrintSettings.printService.getDefaultAttributeValue( printableAreaClass );
        }
        MediaPrintableArea mpa = null;
        Size2DSyntax size = null;
        Media m;
        if( mediaClass == null ) {
            mediaClass = loadClass( "javax.print.attribute.standard.Media" );
        }
        // Only a MediaSizeName has a known paper size. Any other Media, or no Media, is replaced
        // by the service default.
        if( ( m = (Media)settings.attributes.get( mediaClass ) ) == null || !( m instanceof MediaSizeName ) ) {
            if( mediaClass == null ) {
                mediaClass = loadClass( "javax.print.attribute.standard.Media" );
            }
            m = (Media)PrintSettings.printService.getDefaultAttributeValue( mediaClass );
        }
        if( m != null && m instanceof MediaSizeName ) {
            MediaSizeName name = (MediaSizeName)m;
            size = MediaSize.getMediaSizeForName( name );
        }
        if( size == null ) {
            // Falls back to a sheet of 8.5 by 11 inches when no paper size can be determined.
            size = new MediaSize( 8.5f, 11f, Size2DSyntax.INCH );
        }
        // Asks the service for the printable areas it supports with this media and takes the first
        // as the printer's hardware limits.
        if( m != null ) {
            HashPrintRequestAttributeSet sas = new HashPrintRequestAttributeSet( settings.attributes );
            sas.add( m );
            Object t = PrintSettings.printService.getSupportedAttributeValues( printableAreaClass, settings.flavor, sas );
            if( t instanceof MediaPrintableArea[] ) {
                MediaPrintableArea[] areas = (MediaPrintableArea[])t;
                if( areas.length > 0 ) {
                    mpa = areas[0];
                }
            }
        }
        if( mpa == null ) {
            // Without a supported area, the whole sheet counts as printable, so the clamping below
            // never raises a margin.
            mpa = new MediaPrintableArea( 0, 0, size.getX( units ), size.getY( units ), units );
        }
        float mediaWidth = size.getX( units );
        float mediaHeight = size.getY( units );
        // check for formprint 
        if( formPrintClass == null ) {
            formPrintClass = loadClass( "com.inet.viewer.print.FormPrint" );
        }
        boolean isForm = settings.attributes.get( formPrintClass ) != null;
        if( lv < 0 || rv < 0 || tv < 0 || bv < 0 ) {
            // For example, with a 8.5 inch wide sheet and pa at x 0.5 with width 7.5, the left
            // margin becomes 0.5 and the right margin 8.5 - 0.5 - 7.5 = 0.5.
            if( leftValue == null || topValue == null || rightValue == null || bottomValue == null ) {
                lv = pa.getX( units );
                tv = pa.getY( units );
                rv = mediaWidth - lv - pa.getWidth( units );
                bv = mediaHeight - tv - pa.getHeight( units );
            } else {
                lv = leftValue.floatValue();
                tv = topValue.floatValue();
                rv = rightValue.floatValue();
                bv = bottomValue.floatValue();
            }
        }
        // Normal mode raises each margin to at least the printer's unprintable edge. For example,
        // with a 210 mm sheet and mpa at x 5 with width 200, rightMinEdge is 5, and a requested
        // left margin of 2 becomes 5.
        if( !isForm ) {
            float x = mpa.getX( units );
            float rightMinEdge = mediaWidth - x - mpa.getWidth( units );
            float y = mpa.getY( units );
            float bottomMinEdge = mediaHeight - y - mpa.getHeight( units );
            if( lv < x ) {
                lv = x;
            }
            if( tv < y ) {
                tv = y;
            }
            if( rv < rightMinEdge ) {
                rv = rightMinEdge;
            }
            if( bv < bottomMinEdge ) {
                bv = bottomMinEdge;
            }
        } else {
            // Form mode keeps pa's width and height and derives the margins opposite the
            // user-entered ones. For example, in PORTRAIT with a 210 mm sheet, pa width 180 and
            // left 20, the right margin becomes 10. With a null orientation, no margin is derived.
            OrientationRequested or = getOrientation();
            if( or == OrientationRequested.PORTRAIT ) {
                rv = mediaWidth - pa.getWidth( units ) - lv;
                bv = mediaHeight - pa.getHeight( units ) - tv;
            } else if( or == OrientationRequested.REVERSE_PORTRAIT ) {
                lv = mediaWidth - pa.getWidth( units ) - rv;
                tv = mediaHeight - pa.getHeight( units ) - bv;
            } else if( or == OrientationRequested.LANDSCAPE ) {
                rv = mediaWidth - pa.getWidth( units ) - lv;
                tv = mediaHeight - pa.getHeight( units ) - bv;
            } else if( or == OrientationRequested.REVERSE_LANDSCAPE ) {
                lv = mediaWidth - pa.getWidth( units ) - rv;
                bv = mediaHeight - pa.getHeight( units ) - tv;
            }
        }
        // A non-positive inner width or height returns before storing, so the previous values and
        // attribute stay in effect.
        float iw = mediaWidth - lv - rv;
        if( iw <= 0 ) {
            return;
        }
        float ih = mediaHeight - tv - bv;
        if( ih <= 0 ) {
            return;
        }
        leftValue = new Float( lv );
        rightValue = new Float( rv );
        topValue = new Float( tv );
        bottomValue = new Float( bv );
        settings.attributes.add( new MediaPrintableArea( lv, tv, iw, ih, units ) );
    }

    /**
     * Resynchronises the panel with the current attributes: it sets the checkbox from the
     * FormPrint attribute, passes -1 so computeMargins reloads the margins rather than reading the
     * fields, and then shows them.
     */
    public final void refresh() {
        if( formPrintClass == null ) {
            formPrintClass = loadClass( "com.inet.viewer.print.FormPrint" );
        }
        boolean isForm = settings.attributes.get( formPrintClass ) != null;
        formCheckBox.setSelected( isForm );
        updateFormPrint();
        computeMargins( -1, -1, -1, -1 );
        showMargins( getOrientation() );
    }

    /**
     * If no orientation is set or defaulted, the margins are shown as for portrait.
     */
    private void showMargins( OrientationRequested or ) {
        // Maps paper sides to on-screen sides, the inverse of the swaps in commitMargins. For
        // example, in LANDSCAPE the paper's left is shown as the top.
        if( or == OrientationRequested.PORTRAIT || or == null ) {
            leftMarginField.setValue( leftValue );
            rightMarginField.setValue( rightValue );
            topMarginField.setValue( topValue );
            bottomMarginField.setValue( bottomValue );
        } else if( or == OrientationRequested.REVERSE_PORTRAIT ) {
            leftMarginField.setValue( rightValue );
            rightMarginField.setValue( leftValue );
            topMarginField.setValue( bottomValue );
            bottomMarginField.setValue( topValue );
        } else if( or == OrientationRequested.LANDSCAPE ) {
            leftMarginField.setValue( bottomValue );
            rightMarginField.setValue( topValue );
            topMarginField.setValue( leftValue );
            bottomMarginField.setValue( rightValue );
        } else if( or == OrientationRequested.REVERSE_LANDSCAPE ) {
            leftMarginField.setValue( topValue );
            rightMarginField.setValue( bottomValue );
            topMarginField.setValue( rightValue );
            bottomMarginField.setValue( leftValue );
        }
    }

    /**
     * Uses the requested orientation, falling back to the service default. The result can be null,
     * which callers treat like portrait.
     */
    private OrientationRequested getOrientation() {
        if( orientationClass == null ) {
            orientationClass = loadClass( "javax.print.attribute.standard.OrientationRequested" );
        }
        OrientationRequested or = (OrientationRequested)settings.attributes.get( orientationClass );
        if( or == null ) {
            or = (OrientationRequested)PrintSettings.printService.getDefaultAttributeValue( orientationClass );
        }
        return or;
    }

    /**
     * Turns a missing class into an unchecked NoClassDefFoundError that carries the original
     * message, so callers need no checked exception handling.
     */
    private static Class loadClass( String loadClass ) {
        try {
            return Class.forName( loadClass );
        } catch( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
