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
        // Looks only at the third character of the version string. For example, "1.1.8" gives '1'
        // and returns false, and "1.3.1" gives '3' and returns true. A version string shorter than
        // three characters counts as older than 1.2.
        if ( (javaVersion.length() < 3) || (javaVersion.charAt( 2 ) < '2') ) {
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

    static Frame getParentFrame( Component parent_ ) {
        // On 1.1 VMs this walks up the ancestors. Every other version defers to
        // PagePrinter.getFrame.
        if ( javaVersion.startsWith( "1.1" ) ) {
            Container frame = null;
            // The search starts at the parent of parent_, so parent_ itself is never returned even
            // if it is a Frame. A null parent_ throws a NullPointerException.
            Container component = parent_.getParent();
            while ( component != null ) {
                if ( component instanceof Frame ) {
                    if ( component.getPeer() == null ) { // Make sure the native peer exists.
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
                if ( component.getPeer() == null ) { // Make sure the native peer exists.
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
            if ( sharedFrame.getPeer() == null ) { // Make sure the native peer exists.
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
}
