package com.inet.viewer;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Progress that exports the render data of a report into one or more files.
 *
 */
public final class ExportProgress extends Progress
{

    private final RenderData data;

    private Properties properties;

    private byte[] buffer;

    private int bufferStart;

    private int bufferEnd;

    /**
     * Creates a ExportProgress with specified properties.
     * @param reportView the related ReportView
     * @param data the render data of the document
     * @param properties the properties of the export
     */
    ExportProgress(ReportView reportView, RenderData data, Properties properties) {
        super(reportView, 2);
        setIndeterminate(true);
        setStatusText(null);
        this.data = data.getCopy();
        this.properties = properties;
    }

    /**
     * Creates a ExportProgress with specified properties.
     * @param parent the parent
     * @param viewerContext the viewerContext of the document
     * @param data the render data of the document
     * @param properties the properties of the export
     */
    ExportProgress(Component parent, ViewerContext viewerContext, RenderData data, Properties properties) {
        super(parent, viewerContext, 2);
        setStatusText(null);
        this.data = data.getCopy();
        this.properties = properties;
    }

    private void setStatusText(String msg) {
        // Progress created through the second constructor may have no report view; status text is
        // then dropped.
        ReportView reportView = getReportView();
        if(reportView != null) {
            reportView.getStatusBar().setStatusMessage(msg, false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getName() {
        return "Export Progress";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void cancel() {
        // Status 3 makes run() treat the failure that may follow as a cancellation rather than an
        // error.
        setStatus(STATUS_CANCELED);
        data.stop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        try {

            String format = properties.getProperty("export_fmt");
            int exports = data.getExportChunkCount(properties);

            setIndeterminate(false);
            // A chunk count of zero means unknown. The total becomes Integer.MAX_VALUE, and the
            // single-file loop runs until getNextExportChunk returns null.
            if (exports == 0)
                exports = Integer.MAX_VALUE;
            setTotalProgress(exports);

            String fileName = properties.getProperty("file");
            File expFile;
            // Formats starting with "htm" or "svg" carry several files in one stream and are
            // unpacked by exportFiles. All other formats are written chunk by chunk into one file.
            if (format.toLowerCase().startsWith("htm")) {
                expFile = exportFiles(format, fileName);
            }
            else if (format.toLowerCase().startsWith("svg")) {
                expFile = exportFiles(format, fileName);
            }
            else {
                expFile = new File( fileName );
                FileOutputStream fos = new FileOutputStream(expFile);
                try {
                    for (int i = 1; i <= exports; i++) {
                        byte[] result = data.getNextExportChunk();
                        if (result == null) {
                            break;
                        }
                        fos.write(result);
                        setProgress(i);
                    }
                }
                finally {
                    fos.close();
                }
            }
            setStatusText(Messages.getString("export.finished"));
            setStatus(STATUS_COMPLETED);
            // The exported file is opened only when the property is exactly "true".
            if (properties.getProperty("exportInApplication", "false").equals("true")) {
                if (expFile != null) {
                    openFile(expFile);
                }
            }
        }
        catch (Throwable cause) {
            // check if the exception was thrown by a cancel() call
            if(getStatus() == STATUS_CANCELED) {
                ViewerUtils.logInfo("Export: Export canceled by user");
                setStatusText(Messages.getString("export.canceled"));
                return;
            }
            showError(cause);
            setStatusText(Messages.getString("export.failed"));
            setStatus(STATUS_ERROR);
        }
    }

    private final void openFile(File file) {
        try {
            // Any failure here, including Desktop being absent, is shown as an error; the export
            // status stays finished.
            Class<?> desktop = Class.forName("java.awt.Desktop");
            Method open = desktop.getMethod("open", new Class[] {
                file.getClass()
            });
            Method getDesktop = desktop.getMethod("getDesktop", new Class[] {});
            open.invoke(getDesktop.invoke(null, new Object[] {}), new Object[] {
                file
            });
        }
        catch (Throwable cause) {
            showError(new ViewerException(Messages.getString("export.inApplicationFailed"), cause));
        }
    }

    /**
     * Little-endian. Bytes 10 00 00 00 give 16. The top byte is not masked and carries the sign,
     * so FF FF FF FF gives -1.
     */
    private static int readInt32LE(byte[] val, int start) {
        return (val[start + 0] & 0xff) + ((val[start + 1] & 0xff) << 8) + ((val[start + 2] & 0xff) << 16)
            + (val[start + 3] << 24);
    }

    /**
     * Ensures that the buffer has at least the specified number of bytes available.
     *
     * @param neededBytes the number of bytes needed
     * @param errorOnEnd whether to throw an exception at the end of data
     * @return true if enough bytes are buffered
     * @throws ViewerException if errorOnEnd is true and no more data is available
     */
    private boolean ensureBuffered(int neededBytes, boolean errorOnEnd) throws ViewerException {
        while(bufferEnd - bufferStart < neededBytes) {
            int bufferedBytes = bufferEnd - bufferStart;
            byte[] data = this.data.getNextExportChunk();
            // Every fetched chunk advances progress by one, including the final null.
            setProgress(getProgress() + 1);
            if(data == null) {
                if(errorOnEnd) {
                    throw new ViewerException(Messages.getString("error.export.unexpected_end"));
                }
                return false;
            }

            // The first chunk is used as the buffer directly, without copying.
            if(buffer == null) {
                buffer = data;
                bufferStart = 0;
                bufferEnd = data.length;
            }
            else {
                // If the unread tail plus the new chunk does not fit, an array of exactly that
                // size is allocated; otherwise the tail moves to the front. For example, with a
                // buffer of 100 and 10 unread bytes, a 50-byte chunk shifts in place, while a
                // 95-byte chunk needs a new 105-byte array.
                if(buffer.length - bufferedBytes < data.length) {
                    byte[] tmp = new byte[bufferedBytes + data.length];
                    System.arraycopy(buffer, bufferStart, tmp, 0, bufferedBytes);
                    buffer = tmp;
                }
                else {
                    System.arraycopy(buffer, bufferStart, buffer, 0, bufferedBytes);
                }
                bufferStart = 0;
                bufferEnd = bufferedBytes;
                System.arraycopy(data, 0, buffer, bufferEnd, data.length);
                bufferEnd += data.length;
            }
        }
        return true;
    }

    /**
     * Exports the files contained in the export data to a filesystem folder.
     *
     * @param format the export format
     * @param fileName the target file name
     * @return the first exported file
     * @throws IOException
     */
    private File exportFiles(String format, String fileName) throws IOException {
        // The stream holds records of: int32 name length, UTF-8 name, int32 data length, data. A
        // name length of -1 ends the stream. The first file becomes the target; later files go
        // into a folder named after it, without extension, beside it.
        bufferStart = 0;
        File firstFile = null;
        String folderName = "";
        boolean foldersCreated = false;
        boolean isFirstFile = true;

        // Continues while unread bytes remain or fewer chunks than the total have been read.
        while(bufferEnd > bufferStart || getTotalProgress() > getProgress()) {
            ensureBuffered(4, true);
            int fileNameLength = readInt32LE(buffer, bufferStart);
            if(fileNameLength == -1) {
                return firstFile;
            }
            // Names longer than 512 bytes are rejected as corrupt data.
            if(fileNameLength > 512) {
                throw new ViewerException(0, Messages.getString("error.export.data_wrong"),
                    format, null, null, null, 0, new String(buffer, 0, bufferEnd));
            }
            bufferStart += 4;
            ensureBuffered(fileNameLength, true);
            String currentFileName = new String(buffer, bufferStart, fileNameLength, "UTF8");

            FileOutputStream fos;
            if(isFirstFile) {
                String layout = properties.getProperty("layout");
                if(layout == null) {
                    // Without "layout", the first file takes its name from the stream, the
                    // target's extension and the target's folder. For example, target
                    // "out/report.html" and stream name "index.htm" give "out/index.html", and
                    // later files go to "out/index/".
                    if(fileName.lastIndexOf('.') > fileName.lastIndexOf('/') && !fileName.substring(fileName.lastIndexOf('.')).equals(
                        currentFileName.substring(extStart(currentFileName)))) {
                        currentFileName =
                            currentFileName.substring(0, extStart(currentFileName))
                                + fileName.substring(fileName.lastIndexOf('.'));
                    }
                    // Only '/' counts as a separator. With no '/', dir is empty, which
                    // resolveInside treats as the current folder.
                    String dir = fileName.substring(0, fileName.lastIndexOf('/') + 1);
                    // Called only for its check: it throws if the name leads outside dir.
                    resolveInside(dir, currentFileName);
                    fileName = dir + currentFileName;
                }
                firstFile = new File(fileName);
                fos = new FileOutputStream(firstFile);
                folderName = currentFileName.substring(0, extStart(currentFileName));
                isFirstFile = false;
            }
            else {
                File folder = resolveInside(fileName.substring(0, fileName.lastIndexOf('/') + 1), folderName);
                // The folder is created once, when the second file arrives.
                if(!foldersCreated) {
                    ensureDirectory(folder.getPath());
                    foldersCreated = true;
                }
                fos = new FileOutputStream(resolveInside(folder.getPath(), currentFileName));
            }
            try {
                bufferStart += fileNameLength;
                ensureBuffered(4, true);
                int dataLength = readInt32LE(buffer, bufferStart);
                bufferStart += 4;

                int bytesLeft = dataLength;
                // Data is written as chunks arrive, so one file may span several chunks.
                while(bytesLeft > 0) {
                    ensureBuffered(1, true);
                    int bytesNeeded = Math.min(bufferEnd - bufferStart, bytesLeft);
                    fos.write(buffer, bufferStart, bytesNeeded);
                    bufferStart += bytesNeeded;
                    bytesLeft -= bytesNeeded;
                }
            }
            finally {
                fos.close();
            }
        }
        return firstFile;
    }

    private static int extStart(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name.length() : dot;
    }

    /**
     * Resolves a relative name against a base folder and makes sure the result lies within that folder.
     *
     * @param baseDir the base folder, an empty string for the current folder
     * @param name the relative name
     * @return the resolved file
     * @throws IOException if the name leads outside of the base folder
     */
    private static File resolveInside(String baseDir, String name) throws IOException {
        // Canonical paths resolve "..", so base "/tmp/out" with name "../x" gives "/tmp/x" and
        // fails. The trailing separator in prefix keeps "/tmp/outer" from matching base
        // "/tmp/out".
        File base = new File(baseDir.length() == 0 ? "." : baseDir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        String basePath = base.getPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if(!target.getPath().equals(basePath) && !target.getPath().startsWith(prefix)) {
            throw new ViewerException(Messages.getString("error.export.data_wrong"));
        }
        return target;
    }

    /**
     * Ensures that the directory exists, creating it if necessary.
     *
     * @param folderName the folder path to create
     */
    private static void ensureDirectory(String folderName) {
        File folder = new File(folderName);
        if(!folder.exists()) {
            folder.mkdirs();
        }
        else if(!folder.isDirectory()) {
            // A plain file at the folder path is deleted and replaced by the folder.
            if(!folder.delete()) {
                throw new RuntimeException("\n" + Messages.getString("error.export.cannot_delete") + " " + folderName);
            }
            else {
                folder.mkdirs();
            }
        }
    }
}
