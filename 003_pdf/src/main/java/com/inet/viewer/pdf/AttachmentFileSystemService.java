/*
 * Serves as the file-system handler for paths with the "attachment:" prefix, claiming them only
 * while the helpdesk plugin is loaded. Every lookup method (roots, listings, single files,
 * parents, folders, icons) returns null, so the service offers nothing to browse. It does three
 * real things: joining paths, checking responsibility, and handing out an in-memory output stream
 * for saves.
 */
package com.inet.viewer.pdf;

import com.inet.lib.io.FastByteArrayOutputStream;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.Permission;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.filechooser.FSFile;
import com.inet.remote.gui.angular.filechooser.FileSystemService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link FileSystemService} implementation for "attachment:" paths. It is only responsible while the helpdesk plugin is loaded.
 */
public class AttachmentFileSystemService implements FileSystemService
{

    @Override
    @Nonnull
    public String getExtensionName()
    {
        return "attachment";
    }

    @Override
    @Nullable
    public List<@Nonnull FSFile> getRoots()
    {
        // The result is @Nullable and is null rather than an empty list, so callers must check for
        // null before iterating.
        return null;
    }

    @Override
    public byte[] getFileImage( @Nonnull String iconid )
    {
        return null;
    }

    @Override
    @Nullable
    public List<FSFile> getFileSystemFiles( @Nonnull String folderpath, boolean directoriesOnly )
    {
        return null;
    }

    @Override
    @Nullable
    public FSFile getFile( @Nonnull String pSessionFilePath )
    {
        return null;
    }

    @Override
    @Nullable
    public FSFile getParent( @Nonnull String forPath )
    {
        return null;
    }

    @Override
    @Nullable
    public FSFile getFolder( @Nonnull String pPath )
    {
        return null;
    }

    @Override
    @Nonnull
    public String normalizePath( @Nullable String parentPath, @Nonnull String filePath )
    {
        // There is plain concatenation with no separator added, so "attachment:" plus "x.pdf"
        // gives "attachment:x.pdf". A null parent returns filePath unchanged.
        return parentPath == null ? filePath : parentPath + filePath;
    }

    @Override
    public boolean isResponsible( @Nonnull String pPath )
    {
        // The plugin check runs before the prefix test, and startsWith is case-sensitive, so
        // "Attachment:x" is rejected.
        return ServerPluginManager.getInstance().isPluginLoaded( "helpdesk" ) && pPath.startsWith( "attachment:" );
    }

    @Override
    @Nullable
    public Permission getRequiredPermission()
    {
        return null;
    }

    @Override
    @Nonnull
    public OutputStream getOutputStream( URL saveTarget ) throws IOException, AccessDeniedException, IllegalArgumentException
    {
        // The returned stream only collects bytes in memory, and the saveTarget URL is not read
        // here.
        return new FastByteArrayOutputStream();
    }

}
