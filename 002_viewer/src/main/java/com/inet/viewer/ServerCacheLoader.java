/*
 * Checks operation 120 by reading a boolean and throws ViewerException if it is false; otherwise
 * passes each operation to Loader's load.
 */
package com.inet.viewer;

public final class ServerCacheLoader extends Loader {
    protected final boolean load(final int operation) {
        if(operation == 120) {
            final boolean hasData = readBoolean();
            if(!hasData) {
                throw new ViewerException("The report has been removed from the server cache. This message should not be visible.");
            }
        }
        return super.load(operation);
    }
}
