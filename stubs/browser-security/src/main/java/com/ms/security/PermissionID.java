/*
 * Stands in for com.ms.security.PermissionID of the Microsoft browser VM, which no registry
 * serves. Only the identifiers that 001's SecurePrintJobFactory asserts, each with the
 * java.security permission it stands for.
 */
package com.ms.security;

import java.io.FilePermission;
import java.security.Permission;

public final class PermissionID {

    /** Printing. */
    public static final PermissionID PRINTING = new PermissionID( new RuntimePermission( "queuePrintJob" ) );

    /** Reading, writing and deleting files. */
    public static final PermissionID FILEIO = new PermissionID( new FilePermission( "<<ALL FILES>>", "read,write,delete" ) );

    /** Reading and writing the files the user picks. */
    public static final PermissionID USERFILEIO = new PermissionID( new FilePermission( "<<ALL FILES>>", "read,write" ) );

    final Permission permission;

    private PermissionID( Permission permission ) {
        this.permission = permission;
    }
}
