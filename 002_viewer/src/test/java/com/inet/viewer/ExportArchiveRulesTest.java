/*
 * Tests the export and archive jobs. container encodes named files as an export container and
 * serves it through a dynamic RenderData proxy. export runs an htmreport ExportProgress into a
 * target file, and the tests expect status 2 when all files are written and 4 when an entry name
 * leads out of the target folder. The archive tests load an archive, pass it to
 * ArchiveFactory.store through a forwarding proxy, load the stored bytes again and compare pages
 * and group tree byte for byte. The last test checks the exit code of ArchiveMain run without
 * arguments in a separate JVM.
 */
package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.viewer.archive.ArchiveFactory;

/**
 * The rules the export and archive jobs rest on: unpacking an htm export container, and archive
 * entries written and read back.
 */
class ExportArchiveRulesTest {

    /** Records of [int32 LE name length][name][int32 LE data length][data], ended by -1, in one chunk. */
    private static RenderData container( String... namesAndTexts ) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The loop runs once past the last pair to write the terminator. For example, four
        // arguments give i = 0 and 2 for the records, then i = 4 writes -1.
        for( int i = 0; i <= namesAndTexts.length; i += 2 ) {
            byte[] name = i < namesAndTexts.length ? namesAndTexts[i].getBytes( StandardCharsets.UTF_8 ) : null;
            int length = name == null ? -1 : name.length;
            // ByteArrayOutputStream.write keeps only the low 8 bits, so these four shifts give the
            // length little endian. The terminator -1 becomes four 0xFF bytes.
            out.write( length );
            out.write( length >> 8 );
            out.write( length >> 16 );
            out.write( length >> 24 );
            if( name != null ) {
                byte[] data = namesAndTexts[i + 1].getBytes( StandardCharsets.UTF_8 );
                out.writeBytes( name );
                // Only the low byte of the data length is written, followed by three zero bytes,
                // so each text here must stay under 256 bytes.
                out.write( data.length );
                out.write( 0 );
                out.write( 0 );
                out.write( 0 );
                out.writeBytes( data );
            }
        }
        // The chunk is held in an array so the handler can clear it. The first getNextExportChunk
        // returns the whole container, and any later call returns null.
        byte[][] chunk = { out.toByteArray() };
        // getCopy returns the proxy itself, so a copy of the report still serves the same single
        // chunk.
        return (RenderData)Proxy.newProxyInstance( RenderData.class.getClassLoader(), new Class<?>[] { RenderData.class }, ( proxy, m, args ) -> {
            switch( m.getName() ) {
                case "getCopy":
                    return proxy;
                case "getExportChunkCount":
                    return 1;
                case "getNextExportChunk":
                    byte[] next = chunk[0];
                    chunk[0] = null;
                    return next;
                default:
                    return null;
            }
        } );
    }

    private static ExportProgress export( RenderData data, Path file ) {
        Properties props = new Properties();
        props.setProperty( "export_fmt", "htmreport" );
        // Backslashes are turned into forward slashes so the target path has the same form on
        // every platform.
        props.setProperty( "file", file.toString().replace( '\\', '/' ) );
        ExportProgress progress = new ExportProgress( null, null, data, props );
        // run() is called directly, so the export has ended and its status is final when this
        // returns.
        progress.run();
        return progress;
    }

    @Test
    void htmlContainerIsUnpackedIntoTheFileAndItsFolderButNoNameLeavesThem( @TempDir Path dir ) throws Exception {
        // the first file takes the target's folder and extension, the others go into the folder named after it
        ExportProgress done = export( container( "report.htm", "<a href=report/page1.htm>", "page1.htm", "<p>one" ), dir.resolve( "out.html" ) );
        // The target out.html gives the folder and extension for the first entry, so report.htm
        // becomes report.html. Later entries go under a folder named after the first entry, here
        // report/page1.htm.
        assertEquals( 2, done.getStatus() );
        assertEquals( "<a href=report/page1.htm>", Files.readString( dir.resolve( "report.html" ) ) );
        assertEquals( "<p>one", Files.readString( dir.resolve( "report/page1.htm" ) ) );

        Path inner = Files.createDirectories( dir.resolve( "inner" ) );
        // Entries whose names climb out of the target folder, whether first or later, end the
        // export with status 4.
        assertEquals( 4, export( container( "x.htm", "x", "../../evil.htm", "evil" ), inner.resolve( "x.htm" ) ).getStatus() );
        assertEquals( 4, export( container( "../up.htm", "up" ), inner.resolve( "up.htm" ) ).getStatus() );
        // Neither rejected name may leave a file one level up, next to the inner folder.
        assertFalse( Files.exists( dir.resolve( "evil.htm" ) ) || Files.exists( dir.resolve( "up.htm" ) ) );
    }

    @Test
    void htmlContainerInSmallChunksIsUnpackedWhole( @TempDir Path dir ) throws Exception {
        // chunks of three bytes: each length field and name needs more than one further chunk
        byte[] bytes = container( "report.htm", "<p>report", "page1.htm", "<p>one" ).getNextExportChunk();
        // at holds the read position across calls, because the lambda cannot change a local int.
        int[] at = { 0 };
        RenderData chunked = (RenderData)Proxy.newProxyInstance( RenderData.class.getClassLoader(), new Class<?>[] { RenderData.class }, ( proxy, m, args ) -> {
            switch( m.getName() ) {
                case "getCopy":
                    return proxy;
                case "getExportChunkCount":
                    // This is the ceiling of length / 3. For example, 40 bytes give 14 chunks, the
                    // last one a single byte.
                    return (bytes.length + 2) / 3;
                case "getNextExportChunk":
                    // Once the position passes the end, every further call returns null, as the
                    // single-chunk container also does.
                    byte[] next = at[0] < bytes.length ? Arrays.copyOfRange( bytes, at[0], Math.min( at[0] + 3, bytes.length ) ) : null;
                    at[0] += 3;
                    return next;
                default:
                    return null;
            }
        } );
        assertEquals( 2, export( chunked, dir.resolve( "out.html" ) ).getStatus() );
        assertEquals( "<p>report", Files.readString( dir.resolve( "report.html" ) ) );
        assertEquals( "<p>one", Files.readString( dir.resolve( "report/page1.htm" ) ) );
    }

    @Test
    void archiveEntriesAreWrittenAndReadBack() throws Exception {
        byte[] page1 = Packets.reportPage( 1, "Sales", "Region,Amount", "North,120" );
        byte[] page2 = Packets.reportPage( 2, "Sales", "South,80" );
        // A group tree packet is built so that the round trip can show store carries the group
        // tree over.
        byte[] tree = Packets.packet( Packets.ints() );
        RenderData read = ArchiveFactory.load( new ByteArrayInputStream( Packets.archive( tree, page1, page2 ) ) );
        // served as a report that is no archive, so store reads its pages, version and group tree
        RenderData served = (RenderData)Proxy.newProxyInstance( RenderData.class.getClassLoader(), new Class<?>[] { RenderData.class },
                                                                ( proxy, m, args ) -> m.invoke( read, args ) );
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        ArchiveFactory.store( saved, served );
        // Loading the stored bytes again checks that the pages and tree are written byte for byte
        // and in page order.
        RenderData again = ArchiveFactory.load( new ByteArrayInputStream( saved.toByteArray() ) );
        assertEquals( 2, again.getPageCount() );
        assertArrayEquals( page1, again.getPageData( 1 ) );
        assertArrayEquals( page2, again.getPageData( 2 ) );
        assertArrayEquals( tree, again.getGroupTree() );
    }

    @Test
    void reportWithoutGroupTreeIsArchivedWithoutOne() throws Exception {
        byte[] page1 = Packets.reportPage( 1, "Sales", "Region,Amount", "North,120" );
        RenderData read = ArchiveFactory.load( new ByteArrayInputStream( Packets.archive( null, page1 ) ) );
        RenderData served = (RenderData)Proxy.newProxyInstance( RenderData.class.getClassLoader(), new Class<?>[] { RenderData.class },
                                                                ( proxy, m, args ) -> m.invoke( read, args ) );
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        ArchiveFactory.store( saved, served );
        RenderData again = ArchiveFactory.load( new ByteArrayInputStream( saved.toByteArray() ) );
        assertArrayEquals( page1, again.getPageData( 1 ) );
        // A report loaded without a group tree must come back from store and load with none, not
        // with an empty one.
        assertNull( again.getGroupTree() );
    }

    @Test
    void archiveMainOutsideAJarEndsWithExitCode3() throws Exception {
        Process p = new ProcessBuilder( Path.of( System.getProperty( "java.home" ), "bin", "java" ).toString(), "-cp",
                                        System.getProperty( "java.class.path" ), "com.inet.viewer.ArchiveMain" ).redirectErrorStream( true ).start();
        String out = new String( p.getInputStream().readAllBytes() );
        assertEquals( 3, p.waitFor(), out );
    }
}
