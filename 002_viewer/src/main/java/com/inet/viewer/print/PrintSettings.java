/*
 * Builds and runs the modal print dialog. showPrintDialog gathers the print services, puts the
 * job's service first if the lookup does not list it, and builds general, page setup and
 * appearance tabs over a copy of the request attributes. The page setup and appearance panels read
 * the static printService and that copy; refresh fills every panel in turn, and a new service in
 * the combo reruns it. OK writes the general tab into the copy and marks the settings approved,
 * and only then does showPrintDialog replace the caller's attributes with the copy.
 */
package com.inet.viewer.print;

import com.inet.viewer.Messages;
import com.inet.viewer.ViewerUtils;
import com.inet.viewer.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.Size2DSyntax;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * The print dialog. Its tabs are the panels of this package, which edit {@link #attributes} and
 * read the chosen {@link #printService}. On OK the edited attributes replace those of the request.
 */
public final class PrintSettings implements ActionListener {

    /**
     * The bundle of the print texts, loaded by initialize.
     */
    static ResourceBundle bundle;

    /**
     * The print service chosen in the dialog. The panels ask it for the supported values.
     */
    static PrintService printService;

    /**
     * One object shared by the grids that use it, so changing its fields changes the gaps in each
     * of them.
     */
    static final Insets insets = new Insets( 4, 6, 4, 6 );

    /**
     * The same object as insets, under a second name.
     */
    static final Insets INSETS = insets;

    /**
     * The attributes being edited. They reach the request only on OK.
     */
    final HashPrintRequestAttributeSet attributes;

    /**
     * The job prints a Printable, so the supported values are asked for this flavor.
     */
    final DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;

    /**
     * The services in combo order; a selected combo index is an index into this array.
     */
    private final PrintService[] services;

    private JDialog dialog;

    private JComboBox serviceCombo;

    private JRadioButton allButton;

    private JRadioButton pagesButton;

    private JSpinner fromSpinner;

    private JSpinner toSpinner;

    private JSpinner copiesSpinner;

    private RadioOptionPanel[] orientationPanels;

    private MediaSizePanel mediaPanel;

    private PrintMarginPanel marginPanel;

    private ChromaticityPanel chromaticityPanel;

    private MultiPagePanel multiPagePanel;

    private JButton okButton;

    /**
     * Set only by the OK button; showPrintDialog reads it after the modal dialog returns to decide
     * whether the request is changed.
     */
    private boolean approved;

    /**
     * The orientations in the order of orientationPanels.
     */
    private static final OrientationRequested[] ORIENTATIONS = { OrientationRequested.PORTRAIT, OrientationRequested.LANDSCAPE,
                    OrientationRequested.REVERSE_PORTRAIT, OrientationRequested.REVERSE_LANDSCAPE };

    /**
     * Text keys of the orientation buttons; with .mnemonic appended they are also the mnemonic
     * keys. Aligned by index with ORIENTATIONS.
     */
    private static final String[] ORIENTATION_KEYS = { "radiobutton.portrait", "radiobutton.landscape", "radiobutton.revportrait",
                    "radiobutton.revlandscape" };

    /**
     * Image file names handed to the orientation panels, aligned by index with ORIENTATIONS.
     */
    private static final String[] ORIENTATION_IMAGES = { "orientPortrait.gif", "orientLandscape.gif", "orientRevPortrait.gif",
                    "orientRevLandscape.gif" };

    /**
     * Loads the bundle of the print texts.
     */
    public static void initialize() {
        // getString and getMnemonic read this bundle and catch only a missing key, so this has to
        // run before a dialog is built.
        bundle = ResourceBundle.getBundle( "com.inet.viewer.LanguageResources" ); //$NON-NLS-1$
    }

    /**
     * Shows the modal print dialog.
     * 
     * @param parent the component the dialog belongs to
     * @param printJob the job, whose print service is chosen first
     * @param attributes the request; on OK it holds the choices of the dialog
     * @return the settings, or null if the dialog was cancelled or no printer exists
     */
    public static PrintSettings showPrintDialog( Component parent, PrinterJob printJob, PrintRequestAttributeSet attributes ) {
        // An empty lookup together with no service on the job leads to the null return below.
        PrintService[] services = PrinterJob.lookupPrintServices();
        PrintService current = printJob.getPrintService();
        // The job's service is offered even if the lookup does not list it.
        if( current != null && indexOf( services, current ) < 0 ) {
            PrintService[] all = new PrintService[services.length + 1];
            // The job's service goes to index 0 and so becomes the first combo entry; e.g. lookup
            // [A, B] with job service C gives [C, A, B].
            all[0] = current;
            System.arraycopy( services, 0, all, 1, services.length );
            services = all;
        }
        // Reached only when the lookup found nothing and the job has no service either.
        if( services.length == 0 ) {
            return null;
        }
        // printService is static, so it is set before the constructor runs and the panels can read
        // it; it is not reset when the dialog closes, and getPrintService returns it.
        printService = current != null ? current : services[0];
        PrintSettings settings = new PrintSettings( services, attributes );
        settings.createDialog( parent );
        // setVisible blocks here because the dialog is modal; the OK and cancel handlers only hide
        // it, and dispose frees it afterwards.
        settings.dialog.setVisible( true );
        settings.dialog.dispose();
        if( !settings.approved ) {
            return null;
        }
        // The request gets the edited attributes, including removals such as a cleared
        // Transparency.
        attributes.clear();
        attributes.addAll( settings.attributes );
        return settings;
    }

    private PrintSettings( PrintService[] services, PrintRequestAttributeSet attributes ) {
        this.services = services;
        // The panels edit only this copy, so a cancelled dialog leaves the caller's request as it
        // was.
        this.attributes = new HashPrintRequestAttributeSet( attributes );
    }

    /**
     * @return the chosen print service
     */
    public PrintService getPrintService() {
        return printService;
    }

    private void createDialog( Component parent ) {
        dialog = WindowUtil.createDialog( parent, getString( "dialog.printtitle" ) ); //$NON-NLS-1$
        dialog.setModal( true );

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab( getString( "tab.general" ), createGeneralTab() ); //$NON-NLS-1$

        JPanel pageSetup = new JPanel( new GridBagLayout() );
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.insets = insets;
        c.gridwidth = GridBagConstraints.REMAINDER;
        mediaPanel = new MediaSizePanel( this );
        addComponent( mediaPanel, pageSetup, (GridBagLayout)pageSetup.getLayout(), c );
        addComponent( createOrientationPanel(), pageSetup, (GridBagLayout)pageSetup.getLayout(), c );
        // Created after the media panel, so the media panel can be given it as listener below.
        marginPanel = new PrintMarginPanel( this );
        addComponent( marginPanel, pageSetup, (GridBagLayout)pageSetup.getLayout(), c );
        // A new media changes the printable area, so the margins are recomputed.
        mediaPanel.setListener( marginPanel );
        tabs.addTab( getString( "tab.pagesetup" ), pageSetup ); //$NON-NLS-1$

        JPanel appearance = new JPanel( new GridBagLayout() );
        chromaticityPanel = new ChromaticityPanel( this );
        addComponent( chromaticityPanel, appearance, (GridBagLayout)appearance.getLayout(), c );
        multiPagePanel = new MultiPagePanel( this );
        addComponent( multiPagePanel, appearance, (GridBagLayout)appearance.getLayout(), c );
        addFiller( appearance );
        tabs.addTab( getString( "tab.appearance" ), appearance ); //$NON-NLS-1$

        okButton = new JButton( Messages.getString( "ok" ) ); //$NON-NLS-1$
        okButton.setName( "Vbtn_print_ok" );
        // Both buttons report to actionPerformed, which tells OK from cancel by the event source.
        okButton.addActionListener( this );
        JButton cancelButton = new JButton( Messages.getString( "cancel" ) ); //$NON-NLS-1$
        cancelButton.setName( "Vbtn_print_cancel" );
        cancelButton.addActionListener( this );
        JButton[] buttons = { okButton, cancelButton };
        WindowUtil.sortButtons( buttons );
        JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 10, 10 ) );
        buttonPanel.add( buttons[0] );
        buttonPanel.add( buttons[1] );

        dialog.getContentPane().setLayout( new BorderLayout() );
        dialog.getContentPane().add( tabs, BorderLayout.CENTER );
        dialog.getContentPane().add( buttonPanel, BorderLayout.SOUTH );
        dialog.getRootPane().setDefaultButton( okButton );

        // Fills the panels for the chosen service before pack, so the dialog is sized with their
        // real content.
        refresh();
        dialog.pack();
        dialog.setLocationRelativeTo( parent );
    }

    private JPanel createGeneralTab() {
        JPanel general = new JPanel( new GridBagLayout() );
        GridBagLayout gridbag = (GridBagLayout)general.getLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.insets = insets;
        c.gridwidth = GridBagConstraints.REMAINDER;

        JPanel servicePanel = new JPanel( new GridBagLayout() );
        servicePanel.setBorder( BorderFactory.createTitledBorder( getString( "border.printservice" ) ) ); //$NON-NLS-1$
        serviceCombo = new JComboBox();
        serviceCombo.setName( "Vcobo_printservice" );
        // Combo entries follow the order of services, which actionPerformed relies on when it maps
        // a combo index to a service.
        for( int i = 0; i < services.length; i++ ) {
            serviceCombo.addItem( services[i].getName() );
        }
        // printService is always found here, because showPrintDialog took it from services or put
        // it at index 0.
        serviceCombo.setSelectedIndex( indexOf( services, printService ) );
        // Added after the initial selection, so filling and preselecting the combo do not trigger
        // a refresh.
        serviceCombo.addActionListener( this );
        JLabel l = new JLabel( getString( "label.psname" ), SwingConstants.TRAILING ); //$NON-NLS-1$
        l.setDisplayedMnemonic( getMnemonic( "label.psname.mnemonic" ) ); //$NON-NLS-1$
        l.setLabelFor( serviceCombo );
        // A clone, so the label cell can be narrowed without changing c, which the later rows
        // reuse.
        GridBagConstraints rc = (GridBagConstraints)c.clone();
        rc.weightx = 0.0;
        // RELATIVE makes the label next to last in its row, and the combo added with REMAINDER
        // ends the row.
        rc.gridwidth = GridBagConstraints.RELATIVE;
        addComponent( l, servicePanel, (GridBagLayout)servicePanel.getLayout(), rc );
        addComponent( serviceCombo, servicePanel, (GridBagLayout)servicePanel.getLayout(), c );
        addComponent( servicePanel, general, gridbag, c );

        JPanel rangePanel = new JPanel( new GridBagLayout() );
        GridBagLayout rangeGrid = (GridBagLayout)rangePanel.getLayout();
        rangePanel.setBorder( BorderFactory.createTitledBorder( getString( "border.printrange" ) ) ); //$NON-NLS-1$
        ButtonGroup group = new ButtonGroup();
        allButton = createRadioButton( "radiobutton.rangeall", getString( "radiobutton.rangeall" ), //$NON-NLS-1$ //$NON-NLS-2$
                                       getMnemonic( "radiobutton.rangeall.mnemonic" ), this ); //$NON-NLS-1$
        group.add( allButton );
        addComponent( allButton, rangePanel, rangeGrid, c );
        pagesButton = createRadioButton( "radiobutton.rangepages", getString( "radiobutton.rangepages" ), //$NON-NLS-1$ //$NON-NLS-2$
                                         getMnemonic( "radiobutton.rangepages.mnemonic" ), this ); //$NON-NLS-1$
        group.add( pagesButton );
        // Both spinners start at page 1 and accept any value from 1 up to Integer.MAX_VALUE.
        fromSpinner = new JSpinner( new SpinnerNumberModel( 1, 1, Integer.MAX_VALUE, 1 ) );
        fromSpinner.setName( "Vsp_pagefrom" );
        toSpinner = new JSpinner( new SpinnerNumberModel( 1, 1, Integer.MAX_VALUE, 1 ) );
        toSpinner.setName( "Vsp_pageto" );
        ( (JSpinner.DefaultEditor)fromSpinner.getEditor() ).getTextField().setColumns( 4 );
        ( (JSpinner.DefaultEditor)toSpinner.getEditor() ).getTextField().setColumns( 4 );
        // Only the first range is used by the print job.
        PageRanges ranges = (PageRanges)attributes.get( PageRanges.class );
        if( ranges != null ) {
            // A request range such as 3-7 presets from to 3 and to to 7 and selects the pages
            // button.
            int[] range = ranges.getMembers()[0];
            fromSpinner.setValue( Integer.valueOf( range[0] ) );
            toSpinner.setValue( Integer.valueOf( range[1] ) );
            pagesButton.setSelected( true );
        } else {
            allButton.setSelected( true );
        }
        JPanel pagesRow = new JPanel( new FlowLayout( FlowLayout.LEADING, 4, 0 ) );
        pagesRow.add( pagesButton );
        pagesRow.add( fromSpinner );
        pagesRow.add( new JLabel( getString( "label.pgto" ) ) ); //$NON-NLS-1$
        pagesRow.add( toSpinner );
        addComponent( pagesRow, rangePanel, rangeGrid, c );
        // Runs after one of the radio buttons is selected, so with all pages chosen the spinners
        // start disabled.
        updateRangeFields();
        addComponent( rangePanel, general, gridbag, c );

        JPanel copiesPanel = new JPanel( new FlowLayout( FlowLayout.LEADING ) );
        copiesPanel.setBorder( BorderFactory.createTitledBorder( getString( "border.copies" ) ) ); //$NON-NLS-1$
        Copies copies = (Copies)attributes.get( Copies.class );
        // A request without Copies starts the spinner at 1; the spinner allows 1 to 999.
        copiesSpinner = new JSpinner( new SpinnerNumberModel( copies == null ? 1 : copies.getValue(), 1, 999, 1 ) );
        copiesSpinner.setName( "Vsp_copies" );
        l = new JLabel( getString( "label.numcopies" ) ); //$NON-NLS-1$
        l.setDisplayedMnemonic( getMnemonic( "label.numcopies.mnemonic" ) ); //$NON-NLS-1$
        l.setLabelFor( copiesSpinner );
        copiesPanel.add( l );
        copiesPanel.add( copiesSpinner );
        addComponent( copiesPanel, general, gridbag, c );
        addFiller( general );
        return general;
    }

    private JPanel createOrientationPanel() {
        JPanel panel = new JPanel( new GridBagLayout() );
        panel.setBorder( BorderFactory.createTitledBorder( getString( "border.orientation" ) ) ); //$NON-NLS-1$
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        ButtonGroup group = new ButtonGroup();
        // One panel per entry of ORIENTATIONS, all in one button group, so selecting one deselects
        // the others.
        orientationPanels = new RadioOptionPanel[ORIENTATIONS.length];
        for( int i = 0; i < ORIENTATIONS.length; i++ ) {
            // Each panel gets this object as owner and as listener; actionPerformed maps a click
            // back to its index through isButton.
            orientationPanels[i] = new RadioOptionPanel( this, ORIENTATION_KEYS[i], getString( ORIENTATION_KEYS[i] ),
                                                         getMnemonic( ORIENTATION_KEYS[i] + ".mnemonic" ), ORIENTATION_IMAGES[i], false, //$NON-NLS-1$
                                                         group, this );
            addComponent( orientationPanels[i], panel, (GridBagLayout)panel.getLayout(), c );
        }
        return panel;
    }

    /**
     * Sets the panels from the attributes and the supported values of the current print service.
     */
    private void refresh() {
        // Margins are refreshed after media and orientation, as in the other two places that
        // refresh them after a media or an orientation change.
        mediaPanel.refresh();
        refreshOrientation();
        marginPanel.refresh();
        chromaticityPanel.refresh();
        multiPagePanel.refresh();
    }

    private void refreshOrientation() {
        // Entries stay false unless the service lists the orientation, so an orientation it does
        // not report is shown disabled.
        boolean[] supported = new boolean[ORIENTATIONS.length];
        if( printService.isAttributeCategorySupported( OrientationRequested.class ) ) {
            // Asked in the context of the current attributes, so the answer can depend on choices
            // already in the copy, such as the media.
            Object values = printService.getSupportedAttributeValues( OrientationRequested.class, flavor, attributes );
            // Any other result, null included, leaves every orientation disabled.
            if( values instanceof OrientationRequested[] ) {
                OrientationRequested[] list = (OrientationRequested[])values;
                for( int i = 0; i < list.length; i++ ) {
                    for( int k = 0; k < ORIENTATIONS.length; k++ ) {
                        if( list[i] == ORIENTATIONS[k] ) {
                            supported[k] = true;
                        }
                    }
                }
            }
        }
        // The value already in the attributes comes first, then the service default, then
        // portrait.
        OrientationRequested selected = (OrientationRequested)attributes.get( OrientationRequested.class );
        if( selected == null ) {
            selected = (OrientationRequested)printService.getDefaultAttributeValue( OrientationRequested.class );
        }
        if( selected == null ) {
            selected = OrientationRequested.PORTRAIT;
        }
        // The chosen orientation is selected even if its panel is disabled; the button group
        // deselects the others, so nothing is deselected here.
        for( int k = 0; k < ORIENTATIONS.length; k++ ) {
            orientationPanels[k].setEnabled( supported[k] );
            if( ORIENTATIONS[k] == selected ) {
                orientationPanels[k].setSelected( true );
            }
        }
    }

    /**
     * An empty panel that takes the free height, so the panels above stay at the top.
     */
    private static void addFiller( JPanel tab ) {
        GridBagConstraints c = new GridBagConstraints();
        c.weighty = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        addComponent( new JPanel(), tab, (GridBagLayout)tab.getLayout(), c );
    }

    private void updateRangeFields() {
        // The spinners are editable only with the pages button chosen, and store reads them only
        // in that case.
        fromSpinner.setEnabled( pagesButton.isSelected() );
        toSpinner.setEnabled( pagesButton.isSelected() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed( ActionEvent e ) {
        Object source = e.getSource();
        if( source == serviceCombo ) {
            int index = serviceCombo.getSelectedIndex();
            // Reselecting the current service does nothing; a different one becomes the static
            // printService, and every panel reloads the values it supports.
            if( index >= 0 && services[index] != printService ) {
                printService = services[index];
                refresh();
            }
        } else if( source == allButton || source == pagesButton ) {
            updateRangeFields();
        } else if( source == okButton ) {
            // store runs before approved is set, so the copy holds the general tab's values when
            // showPrintDialog takes it.
            store();
            approved = true;
            dialog.setVisible( false );
        } else if( source instanceof JButton ) {
            dialog.setVisible( false );
        } else {
            // The remaining sources are the orientation buttons. A click adds its orientation to
            // the copy at once, and it replaces the previous one because the set keeps one value
            // per category.
            for( int k = 0; k < orientationPanels.length; k++ ) {
                if( orientationPanels[k].isButton( source ) ) {
                    attributes.add( ORIENTATIONS[k] );
                    // The margin fields show the margins of the turned page.
                    marginPanel.refresh();
                }
            }
        }
    }

    /**
     * Writes the choices of the general tab into the attributes.
     */
    private void store() {
        if( pagesButton.isSelected() ) {
            int from = ( (Integer)fromSpinner.getValue() ).intValue();
            int to = ( (Integer)toSpinner.getValue() ).intValue();
            // Reversed input is put in order, e.g. from 9 to 4 becomes pages 4 to 9, since
            // PageRanges does not accept a lower bound above the upper.
            attributes.add( new PageRanges( Math.min( from, to ), Math.max( from, to ) ) );
        } else {
            // With all pages chosen, any range is removed from the copy; showPrintDialog clears
            // the request before adding the copy, so the request loses it too.
            attributes.remove( PageRanges.class );
        }
        attributes.add( new Copies( ( (Integer)copiesSpinner.getValue() ).intValue() ) );
        // Only the chromaticity panel is asked to store here; orientation is already added at the
        // click, and the media, margin and multi-page panels are not called.
        chromaticityPanel.store();
    }

    private static int indexOf( PrintService[] services, PrintService service ) {
        for( int i = 0; i < services.length; i++ ) {
            // Compares with equals rather than identity; -1 means the service is not in the array.
            if( services[i].equals( service ) ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param key the key of the text
     * @return the text, or the key in dollar signs if it is missing
     */
    static String getString( String key ) {
        try {
            return bundle.getString( key );
        } catch( MissingResourceException e ) {
            // A missing text shows as e.g. $tab.general$ instead of failing, so the gap stays
            // visible in the dialog.
            return "$" + key + "$"; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    static String getMsg( String key ) {
        // Returns the same text as getString for the same key.
        return getString( key );
    }

    /**
     * @param key the key of the mnemonic
     * @return the first character of its text, or 0 if there is none
     */
    static char getMnemonic( String key ) {
        try {
            String text = bundle.getString( key );
            // An empty text counts as no mnemonic, the same as a missing key.
            if( text.length() > 0 ) {
                return text.charAt( 0 );
            }
        } catch( MissingResourceException e ) {
            // no mnemonic
        }
        return 0;
    }

    static JCheckBox createCheckBox( String name, String text, char mnemonic, ActionListener listener ) {
        JCheckBox box = new JCheckBox( text );
        initButton( box, name, mnemonic, listener );
        return box;
    }

    static JRadioButton createRadioButton( String name, String text, char mnemonic, ActionListener listener ) {
        JRadioButton button = new JRadioButton( text );
        initButton( button, name, mnemonic, listener );
        return button;
    }

    private static void initButton( AbstractButton button, String name, char mnemonic, ActionListener listener ) {
        button.setName( name );
        // The name also serves as the action command, so listeners can tell buttons apart by
        // command as well as by source.
        button.setActionCommand( name );
        // 0 means no mnemonic, which is what getMnemonic returns for a missing or empty text.
        if( mnemonic != 0 ) {
            button.setMnemonic( mnemonic );
        }
        button.addActionListener( listener );
    }

    static void addComponent( Component component, Container container, GridBagLayout gridbag, GridBagConstraints c ) {
        // setConstraints stores a copy of c, so callers can change and reuse c for the next
        // component.
        gridbag.setConstraints( component, c );
        container.add( component );
    }

    static void addToGrid( Component component, Container container, GridBagLayout gridbag, GridBagConstraints c ) {
        // Does the same as addComponent.
        addComponent( component, container, gridbag, c );
    }

    static void addToGroup( AbstractButton button, Container container, ButtonGroup group ) {
        group.add( button );
        container.add( button );
    }

    /**
     * @return inches where the default locale is the US or Canada, else millimetres
     */
    static int getUnits() {
        // Decided only by the country of the default locale; e.g. en_US gives inches and en_GB
        // millimetres.
        String country = Locale.getDefault().getCountry();
        if( "US".equals( country ) || "CA".equals( country ) ) { //$NON-NLS-1$ //$NON-NLS-2$
            return Size2DSyntax.INCH;
        }
        return Size2DSyntax.MM;
    }

    /**
     * @param name the file name of the image
     * @return the URL of the image of the viewer
     */
    URL getImageUrl( String name ) {
        // Lets the panels of this package load their images through the viewer's image lookup.
        return ViewerUtils.getImageUrl( name );
    }
}
