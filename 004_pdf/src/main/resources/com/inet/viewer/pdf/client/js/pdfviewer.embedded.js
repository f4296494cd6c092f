/* Embeds the PDF viewer in another page: each element with a data-pdfviewer attribute (the URL of
   a PDF) gets the viewer page in a frame. */
( function() {
    var viewer = new URL( "../pdfviewer", document.currentScript.src );
    document.addEventListener( "DOMContentLoaded", function() {
        document.querySelectorAll( "[data-pdfviewer]" ).forEach( function( element ) {
            var frame = document.createElement( "iframe" );
            frame.className = "pdfviewer-embedded";
            frame.src = viewer + "?file=" + encodeURIComponent( element.getAttribute( "data-pdfviewer" ) );
            element.appendChild( frame );
        } );
    } );
} )();
