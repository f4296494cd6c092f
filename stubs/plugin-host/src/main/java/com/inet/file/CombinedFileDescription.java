// Stands in for the host's CombinedFileDescription: one part of a file that the host serves
// under a name for an application; the parts of one name are joined in priority order.
package com.inet.file;

import com.inet.file.FileCombiner.CombinedFile;

public class CombinedFileDescription
{
    private final String application;

    private final int priority;

    private final String name;

    private final CombinedFile file;

    public CombinedFileDescription( String application, String name, CombinedFile file )
    {
        this( application, 0, name, file );
    }

    /**
     * @param application the application the file belongs to
     * @param priority lower values come first in the joined file
     * @param name the file name
     * @param file the content
     */
    public CombinedFileDescription( String application, int priority, String name, CombinedFile file )
    {
        this.application = application;
        this.priority = priority;
        this.name = name;
        this.file = file;
    }

    String getApplication()
    {
        return application;
    }

    int getPriority()
    {
        return priority;
    }

    String getName()
    {
        return name;
    }

    CombinedFile getFile()
    {
        return file;
    }
}
