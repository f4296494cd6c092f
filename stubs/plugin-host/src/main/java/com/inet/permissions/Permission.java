// Stands in for the host's Permission: a right a user must hold; the plug-in only names the type.
package com.inet.permissions;

public class Permission
{
}
