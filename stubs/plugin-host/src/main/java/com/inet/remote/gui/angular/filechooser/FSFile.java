// Stands in for the host's FSFile: a file or folder a FileSystemService shows in the file chooser.
package com.inet.remote.gui.angular.filechooser;

public interface FSFile
{
}
