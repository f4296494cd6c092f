package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

import org.junit.jupiter.api.Test;

class PrintAttributesTest {

    /** The report's page layout in twips: printable width and height, margins left, top, right, bottom, orientation. */
    private static LayoutParams page( int width, int height, int left, int top, int right, int bottom, int orientation ) {
        LayoutParams p = new LayoutParams();
        p.setContentWidth( width );
        p.setContentHeight( height );
        p.setLeftMargin( left );
        p.setTopMargin( top );
        p.setRightMargin( right );
        p.setBottomMargin( bottom );
        p.setOrientation( orientation );
        return p;
    }

    /** A landscape A4 page becomes portrait A4 media, turned, with the printable area in media coordinates. */
    @Test
    void landscapePageGivesTurnedMediaAndArea() {
        HashPrintRequestAttributeSet set = new HashPrintRequestAttributeSet();
        // A4 is 16838 x 11906 twips; 0.5 in (720) margins, 1 in (1440) right margin
        SwingReportView.applyPageAttributes( page( 16838 - 2160, 11906 - 1440, 720, 720, 1440, 720, 2 ), set );

        assertEquals( OrientationRequested.LANDSCAPE, set.get( OrientationRequested.class ) );
        assertEquals( MediaSizeName.ISO_A4, set.get( Media.class ) );
        MediaPrintableArea area = (MediaPrintableArea)set.get( MediaPrintableArea.class );
        // origin from the top and right margins, width and height swapped
        assertEquals( 0.5f, area.getX( MediaPrintableArea.INCH ), 0.01f );
        assertEquals( 1.0f, area.getY( MediaPrintableArea.INCH ), 0.01f );
        assertEquals( 10466 / 1440f, area.getWidth( MediaPrintableArea.INCH ), 0.01f );
        assertEquals( 14678 / 1440f, area.getHeight( MediaPrintableArea.INCH ), 0.01f );
    }
}
