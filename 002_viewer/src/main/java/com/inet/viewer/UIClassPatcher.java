package com.inet.viewer;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.swing.plaf.ComponentUI;

/**
 * With this class we try to create a special class loader and replace the functionality of the class delegate mechanism.
 * The aim return a ui instance with the loader, that loaded the ui instance. 
 *
 */
final class UIClassPatcher {

    /**
     * Stays null if the loader cannot be created; redefine then returns its first argument
     * unchanged.
     */
    private PatchingLoader loader;
    
    UIClassPatcher(ClassLoader cl) {
        try {
            loader = new PatchingLoader(cl);
        } catch (Throwable ignore) {
        }
    }
    
    final Object redefine(Object in1, Object in2) {
        if (loader != null) {
            return loader.defineClassFor(in1, in2);
        }
        return in1;
    }
    
    
    private class PatchingLoader extends ClassLoader {
        
        PatchingLoader(ClassLoader parent) {
            super(parent);
        }

        /**
         * Reads the class file of ui and swaps its superclass name for the class name of uix. The
         * result is defined under ui's own name in this loader and a new instance returned. Any
         * failure returns ui.
         */
        public final Object defineClassFor(Object ui, Object uix) {
            try {
                String old = ui.getClass().getName().replace('.','/');
                
                String ret = uix.getClass().getName().replace('.','/');
                // For a multiplexing UI, the class of its first contained UI supplies the new
                // superclass name.
                if (ret.startsWith("javax/swing/plaf/multi/Multi")) {
                    java.lang.reflect.Method m = uix.getClass().getMethod("getUIs", (Class[])null);
                    ComponentUI[] us = (ComponentUI[]) m.invoke(uix, (Object[])null);
                    ComponentUI firstUi = us[0];
                    ret = firstUi.getClass().getName().replace('.','/');
                }

                String superName;
                superName = ui.getClass().getSuperclass().getName().replace('.','/'); // this should not return null, because
                                                                                      // ComponentUI is our minimum super class
                                                               // ComponentUI return java.lang.Object if a
                                                               // UI class derives directly from ComponentUI

                byte[] typeData;
                try (InputStream in = getClass().getResourceAsStream("/"+old+".class")) {
                    typeData= new byte[in.available()];
                    
                    DataInputStream dis = new DataInputStream(in);
                    dis.readFully(typeData);
                }

                // replace the name of the super class in the class bytes
                StringBuffer sb = new StringBuffer(new String(typeData, 0));
                // Each byte became one char, so string indexes equal byte offsets. The first
                // occurrence of the superclass name is taken as its constant pool entry.
                int estart = sb.indexOf(superName); // extends
                sb.replace(estart, estart + superName.length(), ret);
                // The byte before a constant pool name is the low byte of its two-byte length, so
                // it gets the new name's length.
                sb.setCharAt(estart -1, (char)ret.length());
                
                typeData = new byte[sb.length()];
                for (int i=0; i<typeData.length;i++) {
                    // Each char holds one byte, so the cast restores the original bytes outside
                    // the replaced name.
                    typeData[i] = (byte)sb.charAt(i);
                }
                return defineClass(ui.getClass().getName(), typeData, 0, typeData.length).newInstance();
            } catch (Throwable e) {
                return ui;
            }
        }
    }

}
