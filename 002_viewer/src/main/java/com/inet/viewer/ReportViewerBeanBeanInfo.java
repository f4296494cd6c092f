/*
 * Describes a viewer bean class to JavaBeans introspection tools by giving it a display name, two
 * icon sizes, sixteen property descriptors, six method descriptors and the bean info of Applet.
 * The bean class is resolved by name once, when this class is initialized. Every descriptor method
 * then finds the bean's getters, setters and operations on that class by reflection. When a lookup
 * fails, the property, method and additional-info methods return null, which BeanInfo treats as
 * "use automatic reflective analysis" for that part.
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

/**
 * The BeanInfo for the i-net Crystal-Clear JavaClient.
 */
public class ReportViewerBeanBeanInfo extends SimpleBeanInfo {
	
	/**
	 * Because this is a static initializer, a missing bean class makes initialization of this
	 * BeanInfo fail with NoClassDefFoundError, so none of its methods can run.
	 */
	private static final Class beanClass = loadClass("com.inet.viewer.ReportViewerBean");
	
	/** 
	 * Returns the descriptor for a ReportViewerBean
	 */
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setDisplayName("i-net Crystal-Clear(TM) - JavaClient");
		return bd;
	}
	
	/** 
	 * Returns the normal (16x16) and big (32x32) GIFs
	 */
	public Image getIcon(int iconType) {
		// Only the two color sizes have images; the monochrome icon types reach the default branch
		// and report no icon.
		switch (iconType) {
			case BeanInfo.ICON_COLOR_16x16:
				return loadImage("voya16.gif");
			case BeanInfo.ICON_COLOR_32x32:
				return loadImage("voya32.gif");
			default:
				return null;
		}
	}
	
	/**
	 * Returns the exposed properties of ReportViewerBean
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			Method getMeth = null;
			Method setMeth = null;
			// Bound Property - reportName
			// ReportViewerBean should handle bound properties
			getMeth = beanClass.getMethod("getReportName", null);
			Class[] cl = new Class[1];
			cl[0] = loadClass("java.lang.String");
			setMeth = beanClass.getMethod("setReportName", cl);
			PropertyDescriptor pd = new PropertyDescriptor("reportName", getMeth, setMeth);
			pd.setBound(true);
			pd.setConstrained(true);
			// Bound Property - language
			// ReportViewerBean should handle bound properties
			PropertyDescriptor pd2 = new PropertyDescriptor("language", beanClass);
			pd2.setBound(true);
			pd2.setConstrained(true);
			// Bound Property - hasToolBar
			PropertyDescriptor pd3 = new PropertyDescriptor("hasToolBar", beanClass);
			pd3.setBound(true);
			pd3.setConstrained(true);
			// Property - printingPossible // only gettable option
			PropertyDescriptor pd4 = new PropertyDescriptor("printingPossible", beanClass, "isPrintingPossible", null);
			pd4.setBound(false);
			pd4.setConstrained(false);
			// Bound Property - hasPrintButton
			PropertyDescriptor pd5 = new PropertyDescriptor("hasPrintButton", beanClass);
			pd5.setBound(true);
			pd5.setConstrained(true);
			// Bound Property - hasRefreshButton
			PropertyDescriptor pd6 = new PropertyDescriptor("hasRefreshButton", beanClass);
			pd6.setBound(true);
			pd6.setConstrained(true);
			// Bound Property - hasZoomControl
			PropertyDescriptor pd7 = new PropertyDescriptor("hasZoomControl", beanClass);
			pd7.setBound(true);
			pd7.setConstrained(true);
			// Bound Property - currentPageNumber // only gettable option
			PropertyDescriptor pd8 = new PropertyDescriptor("currentPageNumber", beanClass, "getCurrentPageNumber", null);
			pd8.setBound(true);
			pd8.setConstrained(false);
			// Bound Property - lastPageNumber // only gettable option
			PropertyDescriptor pd9 = new PropertyDescriptor("lastPageNumber", beanClass, "getLastPageNumber", null);
			pd9.setBound(true);
			pd9.setConstrained(false);
			// Bound Property - lastPageNumberKnown // only gettable option
			PropertyDescriptor pd10 = new PropertyDescriptor("lastPageNumberKnown", beanClass, "isLastPageNumberKnown", null);
			pd10.setBound(true);
			pd10.setConstrained(false);
			// Bound Property - busy // only gettable option
			PropertyDescriptor pd11 = new PropertyDescriptor("busy", beanClass, "isBusy", null);
			pd11.setBound(true);
			pd11.setConstrained(false);
			// Bound Property - searchText // only gettable option
			PropertyDescriptor pd12 = new PropertyDescriptor("searchText", beanClass, "getSearchText", null);
			pd12.setBound(true);
			pd12.setConstrained(false);
			// Bound Property - selectionFormula 
			// ReportViewerBean should handle bound properties
			PropertyDescriptor pd13 = new PropertyDescriptor("selectionFormula", beanClass, "getSelectionFormula", "setSelectionFormula");
			pd13.setBound(true);
			pd13.setConstrained(true);
			// Bound Property - promptOnRefresh
			PropertyDescriptor pd14 = new PropertyDescriptor("promptOnRefresh", beanClass);
			pd14.setBound(true);
			pd14.setConstrained(true);
			// Bound Property - hasStatusBar
			PropertyDescriptor pd15 = new PropertyDescriptor("hasStatusBar", beanClass);
			pd15.setBound(true);
			pd15.setConstrained(true);
			// Bound Property - currentMessage
			PropertyDescriptor pd16 = new PropertyDescriptor("currentMessage", beanClass, "getCurrentMessage", null);
			pd16.setBound(true);
			pd16.setConstrained(false);
			// Order matters: index 0 must stay reportName, because getDefaultPropertyIndex reports
			// that index.
			PropertyDescriptor rv[] = { 
				pd, pd2, pd3, pd4, pd5, pd6, pd7, pd8, pd9, pd10, pd11, pd12, pd13, pd14, pd15, pd16
			};
			return rv;
		} catch (IntrospectionException ex) {
			return null;
		} catch (NoSuchMethodException exc) {
			return null;
		}
	}

	/**
	 * Defines a default property (optional)
	 */
	public int getDefaultPropertyIndex() {
		// Refers to reportName, the first entry of the array built by getPropertyDescriptors.
		return 0;
	}
	
	/**
	 * Returns the exposed methods of ReportViewerBean
	 */
	public MethodDescriptor[] getMethodDescriptors() {
		try {
			// The slots are filled out of order (0, 1, 5, 3, 2, 4), but all six are set before
			// return. Tools therefore see showPage, showLastPage, refreshReport, printView,
			// setPrinterX0Y0 and stopAllCommands in index order.
			MethodDescriptor[] md = new MethodDescriptor[6];
			Class[] cl = new Class[1];
			ParameterDescriptor[] pd = new ParameterDescriptor[0];
			cl[0] = Integer.TYPE;
			Method method = beanClass.getMethod("showPage", cl);
			md[0] = new MethodDescriptor(method, pd);
			md[0].setShortDescription("Shows the requested page in the current view");
			method = beanClass.getMethod("showLastPage", null);
			md[1] = new MethodDescriptor(method, null);
			md[1].setShortDescription("Shows the last page in the current view");
			method = beanClass.getMethod("stopAllCommands", null);
			md[5] = new MethodDescriptor(method, null);			
			md[5].setShortDescription("Stops the current command and any pending ones");
			method = beanClass.getMethod("printView", null);
			md[3] = new MethodDescriptor(method, null);
			md[3].setShortDescription("Prints all pages of the current view");
			method = beanClass.getMethod("refreshReport", null);
			md[2] = new MethodDescriptor(method, null);
			md[2].setShortDescription("Refreshes the data for the report and redisplays it");
			cl = new Class[2];
			cl[0] = Integer.TYPE;
			cl[1] = Integer.TYPE;
			// There is one descriptor per int argument, in the same order as cl, so index 0
			// describes x0 and index 1 describes y0.
			ParameterDescriptor[] pd2 = new ParameterDescriptor[2];
			ParameterDescriptor pd3 = new ParameterDescriptor();
			pd3.setShortDescription("Top-left corner: the x0 coordinate (pixel)");
			pd2[0] = pd3;
			ParameterDescriptor pd4 = new ParameterDescriptor();
			pd4.setShortDescription("Top-left corner: the y0 coordinate (pixel)");
			pd2[1] = pd4;
			method = beanClass.getMethod("setPrinterX0Y0", cl);
			md[4] = new MethodDescriptor(method, pd2);
			md[4].setShortDescription("Sets the startpoint (x0, y0) for printer");
			return md;
		} catch (SecurityException ex1) {
			return null;
		} catch (NoSuchMethodException ex2) {
			return null;
		}
	}
	
	/**
	 * Adds what the Introspector reports for Applet; descriptors given explicitly in this class
	 * take precedence over it. If introspecting Applet fails, the method returns null.
	 */
	public BeanInfo[] getAdditionalBeanInfo() {
		try {
			BeanInfo[] icp = new  BeanInfo[1];
			Class appletClass = loadClass("java.applet.Applet");
			icp[0] = Introspector.getBeanInfo(appletClass);
			return icp;
		} catch (IntrospectionException nsme) {
			return null;
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that carries
	 * the same message, so the method can be used in a static field initializer and inside
	 * descriptor code without extra catch blocks.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
