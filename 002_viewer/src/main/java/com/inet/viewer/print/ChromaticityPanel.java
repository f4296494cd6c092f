/*
 * Shows a titled panel with a monochrome/color radio pair and a transparency check box, and keeps
 * them in step with the owner's print attribute set. A click writes to owner.attributes at once
 * through actionPerformed. refresh reads the service's supported and default values back into the
 * controls, and store adds a chromaticity only when none is set yet. The attribute category
 * classes are looked up by name on first use and cached in static fields.
 */
package com.inet.viewer.print;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.print.attribute.standard.Chromaticity;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class ChromaticityPanel extends JPanel implements ActionListener
{
    private final PrintSettings owner;

    private final String borderTitle;

    private JRadioButton monochromeButton;

    private JRadioButton colorButton;

    private JCheckBox transparencyBox;

    /**
     * Holds the category class of the Transparency attribute once it is loaded. It is shared by
     * all panels and filled on first use by actionPerformed or refresh.
     */
    static Class transparencyClass;

    public ChromaticityPanel( PrintSettings owner )
    {
        borderTitle = PrintSettings.getString( "border.chromaticity" );
        this.owner = owner;
        GridBagLayout gridbaglayout = new GridBagLayout();
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        setLayout( gridbaglayout );
        setBorder( BorderFactory.createTitledBorder( borderTitle ) );
        gridbagconstraints.fill = GridBagConstraints.BOTH;
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.weighty = 1.0D;
        // The group makes the two radio buttons exclude each other; monochrome starts selected.
        ButtonGroup buttongroup = new ButtonGroup();
        monochromeButton = PrintSettings.createRadioButton( "radiobutton.monochrome", PrintSettings.getString( "radiobutton.monochrome" ),
            PrintSettings.getMnemonic( "radiobutton.monochrome.mnemonic" ), this );
        monochromeButton.setSelected( true );
        buttongroup.add( monochromeButton );
        PrintSettings.addToGrid( monochromeButton, this, gridbaglayout, gridbagconstraints );
        colorButton = PrintSettings.createRadioButton( "radiobutton.color", PrintSettings.getString( "radiobutton.color" ),
            PrintSettings.getMnemonic( "radiobutton.color.mnemonic" ), this );
        buttongroup.add( colorButton );
        PrintSettings.addToGrid( colorButton, this, gridbaglayout, gridbagconstraints );
        transparencyBox = PrintSettings.createCheckBox( "checkbox.transparency", PrintSettings.getString( "checkbox.transparency" ),
            PrintSettings.getMnemonic( "checkbox.transparency.mnemonic" ), this );
        PrintSettings.addToGrid( transparencyBox, this, gridbaglayout, gridbagconstraints );
    }

    public final void actionPerformed( ActionEvent actionevent )
    {
        Object source = actionevent.getSource();
        Class transparencyCategory = null;
        if( source == monochromeButton )
            owner.attributes.add( Chromaticity.MONOCHROME );
        else if( source == colorButton )
            owner.attributes.add( Chromaticity.COLOR );
        else if( source == transparencyBox )
        {
            // Checking adds a Transparency value, and unchecking removes it by category. Removal
            // by category works because Transparency returns its own class as its category.
            if( transparencyBox.isSelected() )
                owner.attributes.add( new Transparency() );
            else
            {
                transparencyCategory = transparencyClass != null ? transparencyClass : (transparencyClass = loadClass( "com.inet.viewer.print.Transparency" ));
                owner.attributes.remove( transparencyCategory );
            }
        }
    }

    /**
     * Enables the buttons supported by the print service and selects them from the current attributes.
     */
    public final void refresh()
    {
        // Each button stays disabled unless the service supports the chromaticity category and
        // lists the matching value among its supported values for the owner's flavor and
        // attributes.
        Class chromaticityCategory = chromaticityClass != null ? chromaticityClass : ( chromaticityClass = loadClass( "javax.print.attribute.standard.Chromaticity" ) );
        boolean monochromeSupported = false;
        boolean colorSupported = false;
        if( PrintSettings.printService.isAttributeCategorySupported( chromaticityCategory ) )
        {
            Object supported = PrintSettings.printService.getSupportedAttributeValues( chromaticityCategory, owner.flavor, owner.attributes );
            if( supported instanceof Chromaticity[] )
            {
                Chromaticity[] supportedValues = (Chromaticity[])supported;
                for( int i = 0; i < supportedValues.length; i++ )
                {
                    Chromaticity value;
                    if( ( value = supportedValues[i] ) == Chromaticity.MONOCHROME )
                        monochromeSupported = true;
                    else if( value == Chromaticity.COLOR )
                        colorSupported = true;
                }
            }
        }
        monochromeButton.setEnabled( monochromeSupported );
        colorButton.setEnabled( colorSupported );
        Chromaticity selected;
        // The selection falls back from the owner's attribute, to the service default, to
        // monochrome, so one of the two buttons ends up selected even when it is disabled.
        if( ( selected = ( Chromaticity )owner.attributes.get( chromaticityCategory ) ) == null && ( selected = ( Chromaticity )PrintSettings.printService.getDefaultAttributeValue( chromaticityCategory ) ) == null )
            selected = Chromaticity.MONOCHROME;
        if( selected == Chromaticity.MONOCHROME )
            monochromeButton.setSelected( true );
        else
            colorButton.setSelected( true );
        Class transparencyCategory = transparencyClass != null ? transparencyClass : ( transparencyClass = loadClass( "com.inet.viewer.print.Transparency" ) );
        // The check box shows whether a Transparency attribute is present in the owner's set.
        transparencyBox.setSelected( owner.attributes.get( transparencyCategory ) != null );
    }

    /**
     * Adds the selected chromaticity to the attributes if none is set yet.
     */
    public final void store()
    {
        Chromaticity chromaticity;
        // An existing chromaticity, including one set by a button click, is left as it is; only
        // when none is set is the current button choice added.
        if( ( chromaticity = ( Chromaticity )owner.attributes.get( chromaticityClass != null ? chromaticityClass : (chromaticityClass = loadClass( "javax.print.attribute.standard.Chromaticity" ))) ) == null )
            if( monochromeButton.isSelected() )
                owner.attributes.add( Chromaticity.MONOCHROME );
            else
                owner.attributes.add( Chromaticity.COLOR );
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the caching
     * expressions need no try block.
     */
    private static Class loadClass( String name )
    {
        try
        {
            return Class.forName( name );
        }
        catch( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

    /**
     * Holds the Chromaticity category class once it is loaded. It is shared like transparencyClass
     * and filled on first use by refresh or store.
     */
    static Class chromaticityClass;
}
