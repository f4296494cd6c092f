package com.inet.viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/**
 * Useful generic methods related to Java version detection, etc.
 */
final class Platform {
    private static Frame sharedFrame;           // Hidden frame used as parent for Dialogs that have no real parent.
    static boolean isWindows = false;
    static boolean isMac = false;
    static String javaVersion = System.getProperty( "java.version" );
    static String javaVendor = System.getProperty( "java.vendor" );
    static String osName = System.getProperty( "os.name" );

    static {
        isWindows =  (osName.indexOf( "Win" ) != -1);
        if ( isWindows ) {
            if ( (osName.indexOf( "NT" ) == -1) && (osName.indexOf( "2000" ) == -1) && (osName.indexOf( "XP" ) == -1) ) {
                // Older Windows versions need no special handling.
            }
        } else {
            isMac =  (osName.indexOf( "Mac" ) != -1);
        }
    }

    static boolean isJava11Microsoft() {
        if ( javaVersion.startsWith( "1.1" ) && isMicrosoft() ) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isSunOrSymantecJava11() {
        if ( (javaVendor.equals( "Sun Microsystems Inc." ) || javaVendor.equals( "Symantec Corporation" )) && javaVersion.startsWith( "1.1" ) ) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isNetscape() {
        return javaVendor.equals( "Netscape Communications Corporation" );
    }

    static boolean isNetscapeJava11() {
        if ( isNetscape() && javaVersion.startsWith( "1.1" ) ) {
            return true;
        } else  {
            return false;
        }
    }

    static boolean isMicrosoft() {
        return javaVendor.equals( "Microsoft Corp." );
    }

    static boolean isAppleJava11() {
        // The vendor is matched by prefix here, while the other vendor checks require an exact
        // string.
        if ( javaVersion.startsWith( "1.1" ) && javaVendor.startsWith( "Apple Computer" ) ) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isJava13Sun() {
        if ( javaVersion.startsWith( "1.3" ) && javaVendor.equals( "Sun Microsystems Inc." ) ) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isJava14Sun() {
        if ( javaVersion.startsWith( "1.4" ) && javaVendor.equals( "Sun Microsystems Inc." ) ) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isJava15or16Sun() {
        if ( (javaVersion.startsWith( "1.5" ) || javaVersion.startsWith( "1.6" )) && javaVendor.equals( "Sun Microsystems Inc." ) ) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isJava12OrLater() {
        // Looks only at the third character of a "1.x" version string. For example, "1.1.8" gives
        // '1' and returns false, and "1.3.1" gives '3' and returns true. Version strings without
        // the "1." prefix ("9", "17.0.15") are later than 1.2.
        if ( javaVersion.startsWith( "1." ) && ((javaVersion.length() < 3) || (javaVersion.charAt( 2 ) < '2')) ) {
            return false;
        } else {
            return true;
        }
    }

    static boolean isJava11() {
        return javaVersion.startsWith( "1.1" );
    }

    static boolean isIbmJava11() {
        if ( javaVendor.equals( "IBM Corporation" ) && javaVersion.startsWith( "1.1" ) ) {
            return true;
        } else {
            return false;
        }
    }

    static Frame getFrame( Component parent_ ) {
        // On 1.1 VMs this walks up the ancestors. Every other version defers to
        // PagePrinter.getFrame.
        if ( javaVersion.startsWith( "1.1" ) ) {
            Container frame = null;
            // The search starts at the parent of parent_, so parent_ itself is never returned even
            // if it is a Frame. A null parent_ throws a NullPointerException.
            Container component = parent_.getParent();
            while ( component != null ) {
                if ( component instanceof Frame ) {
                    if ( !component.isDisplayable() ) { // Make sure the native peer exists.
                        // A Frame found without a native peer gets one, so it can act as the owner
                        // of a Dialog.
                        component.addNotify();
                    }
                    return (Frame)component;
                } else {
                    component = component.getParent();
                }
            }
            // With no Frame among the ancestors, the hidden shared frame becomes the owner.
            return getSharedFrame();
        } else {
            return PagePrinter.getFrame( parent_ );
        }
    }

    // Finds the enclosing Frame or Dialog, falling back to the shared frame.
    static Window getParentWindow( Component parent_ ) {
        Container window = null;
        Container component = parent_.getParent();
        while ( component != null ) {
            // The nearest Frame or Dialog wins, so a dialog opened from inside another dialog is
            // owned by that dialog.
            if ( (component instanceof Frame) || (component instanceof Dialog) ) {
                if ( !component.isDisplayable() ) { // Make sure the native peer exists.
                    component.addNotify();
                }
                return (Window)component;
            } else {
                component = component.getParent();
            }
        }
        return getSharedFrame();
    }

    // Returns the hidden Frame used as the parent of Dialogs that have no real visual parent.
    static Frame getSharedFrame() {
        // The frame is created lazily on first use and reused afterwards. addNotify creates its
        // peer without ever showing it.
        if ( sharedFrame == null ) {
            sharedFrame = new Frame();
            sharedFrame.addNotify();
            sharedFrame.setBackground( Color.white );
        } else {
            // The peer can be released after creation, for example by dispose(), so it is
            // recreated on demand.
            if ( !sharedFrame.isDisplayable() ) { // Make sure the native peer exists.
                 sharedFrame.addNotify();
            }
        }
        return sharedFrame;
    }

    // Creates a Dialog of the proper type (Frame vs. Dialog parent) with the proper parent component.
    //   Dialogs parented to the shared frame are not modal.
    static Dialog createDialog( Component parent_, String title_ ) {
        Dialog dialog = null;
        Window parent = Platform.getParentWindow( parent_ );

        // getParentWindow returns only a Frame, a Dialog or the shared Frame, so the Dialog cast
        // in the else branch holds.
        if (parent instanceof Frame) {
            dialog = new Dialog( (Frame)parent, title_, (parent != sharedFrame) );
        } else {
            dialog = new Dialog((Dialog)parent, title_, true );
        }
        dialog.setModal( parent != sharedFrame );
        return dialog;
    }

    // The system colors of the controls are wrong on the Netscape 1.1 VM.
    static boolean supportsSystemColors = !isNetscapeJava11();

    // Java 2 (1.2 or later): java.awt.print, the page dialog and the export.
    static boolean isJava2() {
        return isJava12OrLater();
    }

    // Fonts are measured and drawn with Java2D, and printing goes through java.awt.print.
    static boolean usesJava2D() {
        return isJava12OrLater();
    }

    // javax.print (print services) exists from 1.4 on.
    static boolean isPrintServiceSupported() {
        return isJava12OrLater() && !javaVersion.startsWith( "1.2" ) && !javaVersion.startsWith( "1.3" );
    }

    // Netscape's VM grants file and print access only through its PrivilegeManager (PrivilegeHelper).
    static boolean needsPrivileges() {
        return isNetscape();
    }

    // The Netscape 1.1 VM gets its PrintJob through PrivilegeHelper.
    static boolean usesPrintJobFactory() {
        return isNetscapeJava11();
    }

    // Later Netscape VMs ask the Toolkit first and retry through PrivilegeHelper.
    static boolean fallsBackToPrintJobFactory() {
        return isNetscape() && !isNetscapeJava11();
    }

    // Microsoft's VM needs the printing and file permissions asserted (SecurePrintJobFactory).
    static boolean usesSecurePrintJobFactory() {
        return isMicrosoft();
    }

    // Sun's and Symantec's 1.1 VMs open the report URL with HttpConnectionFactory.
    static boolean usesHttpConnector() {
        return isSunOrSymantecJava11();
    }

    // Print offset corrections of the 1.1 VMs.
    static boolean shiftsPrintDown() {
        return isIbmJava11();
    }

    static boolean shiftsPrintUpLeft() {
        return isSunOrSymantecJava11();
    }

    static boolean scalesPrintPaper() {
        return isAppleJava11();
    }

    // Sun's 1.3 and 1.4 VMs draw text through PagePrinter.drawStringSafely.
    static boolean drawsTextSafely() {
        return isJava13Sun();
    }

    static boolean drawsPrintTextSafely() {
        return isJava14Sun();
    }

    // Sun's 1.5 and 1.6 VMs need the landscape page offset in ReportPrintable.
    static boolean needsPrintOffset() {
        return isJava15or16Sun();
    }

    // Font families are mapped to the logical fonts only where native font names cannot be used (1.1).
    static boolean isEnabled() {
        return !isJava12OrLater();
    }

    // The component that creates images: the given one once it has a native peer, else the shared frame.
    static Component getComponent( Component component_ ) {
        return component_.isDisplayable() ? component_ : getSharedFrame();
    }

    // The observer of images drawn into the given component.
    static Component getObserver( Component component_ ) {
        return component_;
    }
}
