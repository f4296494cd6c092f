/*
 * Stands in for netscape.security.PrivilegeManager of the Netscape browser VM, which no registry
 * serves. Only the member that 001's PrivilegeHelper calls. A privilege is granted only where
 * the running VM itself allows the access: the target is checked as the matching permission
 * against the installed SecurityManager (none installed: a plain desktop VM allows it).
 */
package netscape.security;

import java.io.FilePermission;
import java.security.Permission;

public final class PrivilegeManager {

    private PrivilegeManager() {
    }

    /**
     * Enables the named privilege for the caller.
     *
     * @param target UniversalFileRead, UniversalFileWrite, UniversalFileDelete or UniversalPrintJobAccess
     * @throws SecurityException if the VM denies the access, or the target is unknown
     */
    public static void enablePrivilege( String target ) {
        Permission permission;
        if( "UniversalFileRead".equals( target ) ) {
            permission = new FilePermission( "<<ALL FILES>>", "read" );
        } else if( "UniversalFileWrite".equals( target ) ) {
            permission = new FilePermission( "<<ALL FILES>>", "write" );
        } else if( "UniversalFileDelete".equals( target ) ) {
            permission = new FilePermission( "<<ALL FILES>>", "delete" );
        } else if( "UniversalPrintJobAccess".equals( target ) ) {
            permission = new RuntimePermission( "queuePrintJob" );
        } else {
            throw new SecurityException( "unknown privilege target: " + target );
        }
        @SuppressWarnings( "removal" )
        SecurityManager security = System.getSecurityManager();
        if( security != null ) {
            security.checkPermission( permission );
        }
    }
}
