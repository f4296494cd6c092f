// Stands in for the host's LogManager: the application logger, written to java.util.logging.
package com.inet.logging;

import java.util.logging.Level;

public class LogManager
{
    private static final Logger APPLICATION = new Logger( java.util.logging.Logger.getLogger( "application" ) );

    public static Logger getApplicationLogger()
    {
        return APPLICATION;
    }

    /**
     * A logger of the host.
     */
    public static class Logger
    {
        private final java.util.logging.Logger log;

        Logger( java.util.logging.Logger log )
        {
            this.log = log;
        }

        /**
         * @param msg a message, or a Throwable that is logged with its stack trace
         */
        public void error( Object msg )
        {
            if( msg instanceof Throwable )
            {
                log.log( Level.SEVERE, String.valueOf( ((Throwable)msg).getMessage() ), (Throwable)msg );
            }
            else
            {
                log.severe( String.valueOf( msg ) );
            }
        }
    }
}
