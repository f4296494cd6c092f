package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * ViewerApplet started the way a browser starts it (through the applet host) against the
 * stand-in report server.
 */
class ViewerAppletHostTest extends AppletHostTestBase {

    @Test
    void showsPageOneWithARowOfTheInput() throws Exception {
        Files.write( folder.resolve( "orders.txt" ), List.of( "#title Orders", "City,Customer", "Berlin,Anna Schmidt", "Hamburg,Jens Meyer" ) );
        startApplet( "orders.txt" );
        String shown = waitFor( () -> pageOneText( host.getFrame() ), "Jens Meyer" );
        assertTrue( shown.contains( "Anna Schmidt" ) && shown.contains( "Jens Meyer" ), shown );
    }

    @Test
    void missingReportShowsTheServersErrorInTheErrorDialog() throws Exception {
        startApplet( "missing.txt" );
        String dialogs = waitFor( AppletHostTestBase::dialogText, "Report not found: missing.txt" );
        assertTrue( dialogs.contains( "Report not found: missing.txt" ), dialogs );
    }
}
