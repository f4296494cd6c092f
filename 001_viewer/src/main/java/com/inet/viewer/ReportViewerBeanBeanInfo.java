/*
 * Describes com.inet.viewer.ReportViewerBean to the JavaBeans Introspector: a display name, two
 * icons, sixteen properties, six methods and the Applet bean info to merge in. Class objects are
 * found by name through loadClass, which turns a missing class into an Error, and are kept in
 * static cache fields. Each descriptor getter builds fresh descriptors on every call and returns
 * null when reflection fails. Under the BeanInfo contract, null means the Introspector falls back
 * to automatic analysis.
 */
package com.inet.viewer;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

public class ReportViewerBeanBeanInfo extends SimpleBeanInfo {

    /**
     * Resolved during class initialization. beanClassCache is declared after this field, so it
     * still holds its default null here; loadClass runs and its result goes into both fields. If
     * the bean class is absent, the NoClassDefFoundError escapes class initialization and this
     * BeanInfo cannot be loaded.
     */
    private final static Class beanClass = ReportViewerBeanBeanInfo.beanClassCache == null ? (ReportViewerBeanBeanInfo.beanClassCache = ReportViewerBeanBeanInfo.loadClass("com.inet.viewer.ReportViewerBean")) : ReportViewerBeanBeanInfo.beanClassCache;

    /**
     * Has no initializer, so the value stored into it by the beanClass initializer is kept.
     */
    static Class beanClassCache;

    /**
     * Filled on the first call of getPropertyDescriptors as the String parameter type of
     * setReportName.
     */
    static Class stringClassCache;

    static Class appletClassCache;

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor beanDescriptor = null;
        beanDescriptor = new BeanDescriptor( beanClass );
        beanDescriptor.setDisplayName("i-net Crystal-Clear(TM) - JavaClient");
        return beanDescriptor;
    }

    /**
     * Only the two color icon kinds are supplied; the monochrome kinds fall through the switch and
     * yield null. loadImage resolves the GIF names as resources relative to this class and returns
     * null for a missing file.
     */
    public Image getIcon(int iconKind) {
        Image img = null;
        switch (iconKind) {
        case BeanInfo.ICON_COLOR_16x16:  img = loadImage("voya16.gif");
              break;
        case BeanInfo.ICON_COLOR_32x32:  img = loadImage("voya32.gif");
              break;
        }
        return img;
    }

    /**
     * All sixteen descriptors are built in one try block. A single missing accessor therefore
     * makes the whole method return null, never a partial array.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor[] properties = null;
        try {
            // A null parameter-type array in getMethod means a method with no parameters; the
            // setter must take exactly one String.
            PropertyDescriptor reportName = new PropertyDescriptor( "reportName",
                  beanClass.getMethod( "getReportName", null ),
                  beanClass.getMethod( "setReportName",
                      new Class[] { stringClassCache == null ? (stringClassCache = ReportViewerBeanBeanInfo.loadClass("java.lang.String")) : stringClassCache} ) );
            // Bound means the bean fires PropertyChangeEvents; constrained means listeners may
            // veto a change.
            reportName.setBound( true );
            reportName.setConstrained( true );

            // The two-argument form derives the accessors from the name, isLanguage or getLanguage
            // plus setLanguage, and throws IntrospectionException if they are missing.
            PropertyDescriptor language = new PropertyDescriptor( "language",
                  beanClass );
            language.setBound( true );
            language.setConstrained( true );

            PropertyDescriptor hasToolBar = new PropertyDescriptor( "hasToolBar",
                  beanClass );
            hasToolBar.setBound( true );
            hasToolBar.setConstrained( true );

            // A null write-method name makes the property read-only.
            PropertyDescriptor printingPossible = new PropertyDescriptor( "printingPossible",
                  beanClass,
                  "isPrintingPossible",
                  null );
            printingPossible.setBound( false );
            printingPossible.setConstrained( false );

            PropertyDescriptor hasPrintButton = new PropertyDescriptor( "hasPrintButton",
                  beanClass );
            hasPrintButton.setBound( true );
            hasPrintButton.setConstrained( true );

            PropertyDescriptor hasRefreshButton = new PropertyDescriptor( "hasRefreshButton",
                  beanClass );
            hasRefreshButton.setBound( true );
            hasRefreshButton.setConstrained( true );

            PropertyDescriptor hasZoomControl = new PropertyDescriptor( "hasZoomControl",
                  beanClass );
            hasZoomControl.setBound( true );
            hasZoomControl.setConstrained( true );

            PropertyDescriptor currentPageNumber = new PropertyDescriptor( "currentPageNumber",
                  beanClass,
                  "getCurrentPageNumber",
                  null );
            // Read-only properties are bound but not constrained: with no setter, there is no
            // change request a listener could veto.
            currentPageNumber.setBound( true );
            currentPageNumber.setConstrained( false );

            PropertyDescriptor lastPageNumber = new PropertyDescriptor( "lastPageNumber",
                  beanClass,
                  "getLastPageNumber",
                  null );
            lastPageNumber.setBound( true );
            lastPageNumber.setConstrained( false );

            PropertyDescriptor lastPageNumberKnown = new PropertyDescriptor( "lastPageNumberKnown",
                  beanClass,
                  "isLastPageNumberKnown",
                  null );
            lastPageNumberKnown.setBound( true );
            lastPageNumberKnown.setConstrained( false );

            PropertyDescriptor busy = new PropertyDescriptor( "busy",
                  beanClass,
                  "isBusy",
                  null );
            busy.setBound( true );
            busy.setConstrained( false );

            PropertyDescriptor searchText = new PropertyDescriptor( "searchText",
                  beanClass,
                  "getSearchText",
                  null );
            searchText.setBound( true );
            searchText.setConstrained( false );

            // Unlike the other string properties read through get methods, selectionFormula has a
            // setter, so it is writable, bound and constrained.
            PropertyDescriptor selectionFormula = new PropertyDescriptor( "selectionFormula",
                  beanClass,
                  "getSelectionFormula",
                  "setSelectionFormula" );
            selectionFormula.setBound( true );
            selectionFormula.setConstrained( true );

            PropertyDescriptor promptOnRefresh = new PropertyDescriptor( "promptOnRefresh",
                  beanClass );
            promptOnRefresh.setBound( true );
            promptOnRefresh.setConstrained( true );

            PropertyDescriptor hasStatusBar = new PropertyDescriptor( "hasStatusBar",
                  beanClass );
            hasStatusBar.setBound( true );
            hasStatusBar.setConstrained( true );

            PropertyDescriptor currentMessage = new PropertyDescriptor( "currentMessage",
                  beanClass,
                  "getCurrentMessage",
                  null );
            currentMessage.setBound( true );
            currentMessage.setConstrained( false );

            // Array order fixes each property's index; reportName must stay first for
            // getDefaultPropertyIndex.
            properties = new PropertyDescriptor[] {
                  reportName,
                  language,
                  hasToolBar,
                  printingPossible,
                  hasPrintButton,
                  hasRefreshButton,
                  hasZoomControl,
                  currentPageNumber,
                  lastPageNumber,
                  lastPageNumberKnown,
                  busy,
                  searchText,
                  selectionFormula,
                  promptOnRefresh,
                  hasStatusBar,
                  currentMessage,
              };
        } catch( IntrospectionException ex ) {
        } catch( NoSuchMethodException ex ) {
        }
        return properties;
    }

    public int getDefaultPropertyIndex() {
        return 0;
    }

    public MethodDescriptor[] getMethodDescriptors() {
        MethodDescriptor[] methods = null;
        try {
            // showPage takes one int, but its ParameterDescriptor array is empty, so no
            // description is published for that argument.
            MethodDescriptor showPage = new MethodDescriptor(
                  beanClass.getMethod( "showPage",
                                       new Class[] { int.class } ),
                  new ParameterDescriptor[] {
                  } );
            showPage.setShortDescription( "Shows the requested page in the current view" );

            MethodDescriptor showLastPage = new MethodDescriptor(
                  beanClass.getMethod( "showLastPage", null ),
                  null );
            showLastPage.setShortDescription( "Shows the last page in the current view" );

            MethodDescriptor stopAllCommands = new MethodDescriptor(
                  beanClass.getMethod( "stopAllCommands", null ),
                  null );
            stopAllCommands.setShortDescription( "Stops the current command and any pending ones" );

            MethodDescriptor printView = new MethodDescriptor(
                  beanClass.getMethod( "printView", null ),
                  null );
            printView.setShortDescription( "Prints all pages of the current view" );

            MethodDescriptor refreshReport = new MethodDescriptor(
                  beanClass.getMethod( "refreshReport", null ),
                  null );
            refreshReport.setShortDescription( "Refreshes the data for the report and redisplays it" );

            // These describe setPrinterX0Y0's two int arguments in declaration order: x0 first,
            // then y0.
            ParameterDescriptor x0pt = new ParameterDescriptor();
            x0pt.setShortDescription( "Top-left corner: the x0 coordinate (pixel)" );
            ParameterDescriptor y0pt = new ParameterDescriptor();
            y0pt.setShortDescription( "Top-left corner: the y0 coordinate (pixel)" );
            MethodDescriptor setPrinterX0Y0 = new MethodDescriptor(
                  beanClass.getMethod( "setPrinterX0Y0",
                                       new Class[] {
                                             int.class, int.class
                                       } ),
                  new ParameterDescriptor[] {
                       x0pt,
                       y0pt,
                  } );
            setPrinterX0Y0.setShortDescription( "Sets the startpoint (x0, y0) for printer" );

            // Create methods array
            methods = new MethodDescriptor[] {
                  showPage,
                  showLastPage,
                  refreshReport,
                  printView,
                  setPrinterX0Y0,
                  stopAllCommands,
              };
        } catch( SecurityException ex ) {
        } catch( NoSuchMethodException ex ) {
        }
        return methods;
    }

    /**
     * Merges the bean information of java.applet.Applet; where entries conflict, those declared in
     * this class take precedence. An IntrospectionException yields null. A missing Applet class
     * raises an uncaught NoClassDefFoundError from loadClass.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        BeanInfo[] additionalBis = null;
        try {
            additionalBis = new BeanInfo[] {
                Introspector.getBeanInfo( appletClassCache == null ? (appletClassCache = ReportViewerBeanBeanInfo.loadClass("java.applet.Applet")) : appletClassCache )
            };
        } catch( IntrospectionException ex ) {
        }
        return additionalBis;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked Error with the same message, so
     * the lookup can be used inside field initializers and conditional expressions.
     */
    static Class loadClass( String sourceName ) {
        try {
            return Class.forName( sourceName );
        } catch( ClassNotFoundException ex ) {
            throw new java.lang.NoClassDefFoundError( ex.getMessage() );
        }
    }
}
