// Stands in for the host's I18nMessages: a resource bundle of a plug-in, looked up with the
// class loader of the class that names it.
package com.inet.classloader;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class I18nMessages
{
    private final String bundleName;

    private final ClassLoader loader;

    public I18nMessages( String bundleName, Class<?> clazz )
    {
        this.bundleName = bundleName;
        this.loader = clazz.getClassLoader();
    }

    /**
     * @return the bundle for the default locale; loaded on use, so a missing bundle fails there
     */
    public ResourceBundle getBundle()
    {
        return ResourceBundle.getBundle( bundleName, Locale.getDefault(), loader );
    }

    /**
     * @param key the message key
     * @param args the values for the placeholders {0}, {1}, ...
     * @return the message with its placeholders filled
     */
    public String getMsg( String key, Object... args )
    {
        return MessageFormat.format( getBundle().getString( key ), args );
    }
}
