/*
 * Stands in for com.ms.security.PolicyEngine of the Microsoft browser VM, which no registry
 * serves. Only the member that 001's SecurePrintJobFactory calls. A permission is asserted only
 * where the running VM itself allows it: it is checked against the installed SecurityManager
 * (none installed: a plain desktop VM allows it).
 */
package com.ms.security;

public final class PolicyEngine {

    private PolicyEngine() {
    }

    /**
     * Asserts the permission for the caller.
     *
     * @param id the permission
     * @throws SecurityException if the VM denies it
     */
    public static void assertPermission( PermissionID id ) {
        @SuppressWarnings( "removal" )
        SecurityManager security = System.getSecurityManager();
        if( security != null ) {
            security.checkPermission( id.permission );
        }
    }
}
