// Stands in for the report server's SupplierWithException: a supplier that may throw.
package com.inet.report.util;

@FunctionalInterface
public interface SupplierWithException<T>
{
    T get() throws Exception;
}
