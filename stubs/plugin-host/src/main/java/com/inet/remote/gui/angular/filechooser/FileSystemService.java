// Stands in for the host's FileSystemService: a source of files for the file chooser, responsible
// for the paths it says it is.
package com.inet.remote.gui.angular.filechooser;

import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.Permission;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

public interface FileSystemService
{
    String getExtensionName();

    List<FSFile> getRoots();

    byte[] getFileImage( String iconid );

    List<FSFile> getFileSystemFiles( String folderpath, boolean directoriesOnly );

    FSFile getFile( String pSessionFilePath );

    FSFile getParent( String forPath );

    FSFile getFolder( String pPath );

    String normalizePath( String parentPath, String filePath );

    boolean isResponsible( String pPath );

    Permission getRequiredPermission();

    OutputStream getOutputStream( URL saveTarget ) throws IOException, AccessDeniedException, IllegalArgumentException;
}
