package com.inet.viewer;

/**
 * A supplier that may throw an exception.
 *
 */
interface ThrowingSupplier
{
    /**
     * Returns the invocation value of the supplier.
     *
     * @return the value
     * @throws Exception if an error occurs
     */
    RangeItem call() throws Exception;
}
