/* Draws a page of the document on a canvas, sharp on high resolution screens. */
pdfviewer.renderer = {
    render: function( page, canvas, scale ) {
        var ratio = window.devicePixelRatio || 1;
        var viewport = page.getViewport( { scale: scale } );
        canvas.width = Math.floor( viewport.width * ratio );
        canvas.height = Math.floor( viewport.height * ratio );
        canvas.style.width = Math.floor( viewport.width ) + "px";
        canvas.style.height = Math.floor( viewport.height ) + "px";
        return page.render( {
            canvasContext: canvas.getContext( "2d" ),
            viewport: viewport,
            transform: ratio !== 1 ? [ ratio, 0, 0, ratio, 0, 0 ] : null
        } ).promise;
    }
};
