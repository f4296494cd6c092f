/* Creates the viewer's elements: a canvas in a frame for each page. */
pdfviewer.factory = {
    createPage: function( container, number ) {
        var page = document.createElement( "div" );
        page.className = "pdfviewer-page";
        page.setAttribute( "data-page", number );
        var canvas = document.createElement( "canvas" );
        page.appendChild( canvas );
        container.appendChild( page );
        return canvas;
    }
};
