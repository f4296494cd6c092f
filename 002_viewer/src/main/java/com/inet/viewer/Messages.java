package com.inet.viewer;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A utility class to hold LanguageResources.properties messages
 */
public final class Messages {
    private static final ResourceBundle bundle;
    static {
        ResourceBundle localBundle;
        try {
            localBundle = ResourceBundle.getBundle("com.inet.viewer.LanguageResources");
        }
        catch (MissingResourceException e) {
            // A missing bundle leaves null. Every lookup then fails and takes the fallback paths
            // below.
            localBundle = null;
        }
        bundle = localBundle;
    }

    /**
    * returns the string from the language resources for a key with no format arguments
    * @param msgKey the key for the resource
    * @return the string from the language resources for the key
    */
    public static String getString(String msgKey) {
        try {
            return bundle.getString(msgKey);
        }
        catch (Throwable t) {
            // A missing key, or no bundle at all, yields the key wrapped in dollar signs, e.g.
            // "$title$".
            return "$" + msgKey + "$";
        }
    }

    private static String formatMessage(final String msgKey, final Object[] args) {
        String localMessage = null;
        try {
            localMessage = bundle.getString(msgKey);
        }
        catch (Throwable e) {
            // we missed the message -> just use the msgKey with the arguments
            final StringBuffer err_msg = new StringBuffer();
            // Builds a pattern of the key with one placeholder per argument: key "err" with the
            // argument "x" gives "$err(x)$".
            err_msg.append(msgKey);
            err_msg.append('(');
            for (int i = 0; i < args.length; i++) {
                if (i > 0)
                    err_msg.append(',');
                err_msg.append('{');
                err_msg.append(i);
                err_msg.append('}');
            }
            err_msg.append(')');

            // mark the error
            localMessage = "$" + err_msg.toString() + "$";
        }

        // now take the localMessage and add the arguments
        try {
            return MessageFormat.format(localMessage, args);
        }
        catch (Throwable t) {
            // If formatting fails, the exception's toString, the key and the raw arguments are
            // returned, wrapped in dollar signs.
            final StringBuffer buf = new StringBuffer();
            buf.append('$').append(t.toString()).append('_').append(msgKey).append('('); //$NON-NLS-1$
            for (int i = 0; i < args.length; i++) {
                if (i > 0)
                    buf.append(',');
                buf.append(args[i]);
            }
            buf.append(')').append('$');
            return buf.toString();
        }
    }

    public static String getMessage(String msgKey, Object object1) {
        return formatMessage(msgKey, new Object[]{object1});
    }

}
