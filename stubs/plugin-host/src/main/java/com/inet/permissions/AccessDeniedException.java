// Stands in for the host's AccessDeniedException: thrown when the user lacks a permission.
package com.inet.permissions;

public class AccessDeniedException extends Exception
{
}
