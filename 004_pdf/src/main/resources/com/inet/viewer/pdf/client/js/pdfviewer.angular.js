/* The viewer application: loads the document the page names, shows its details and renders its
   pages one after the other. When all are drawn the body gets data-rendered (the page count). */
pdfviewer.msg = function( key, value ) {
    var text = ( window.i18n && window.i18n[ key ] ) || key;
    return text.replace( "{0}", value );
};

pdfviewer.fill = function( template, values ) {
    return template.replace( /\{\{(\w+)\}\}/g, function( match, name ) {
        var text = document.createElement( "span" );
        text.textContent = values[ name ];
        return text.innerHTML;
    } );
};

pdfviewer.start = function() {
    var body = document.body;
    if( !body.classList.contains( "pdfviewer" ) ) {
        return;
    }
    var details = body.querySelector( ".pdfviewer-details" );
    var pages = body.querySelector( ".pdfviewer-pages" );
    var file = body.getAttribute( "data-file" );
    var model = new pdfviewer.Model( globalThis.pdfjsLib, file, body.getAttribute( "data-wasm" ) );
    var template = fetch( body.getAttribute( "data-files" ) + "pdfviewer.details.html" ).then( function( response ) {
        return response.text();
    } );
    model.load().then( function( doc ) {
        template.then( function( html ) {
            details.innerHTML = pdfviewer.fill( html, { file: file, pages: pdfviewer.msg( "pdfviewer.pages", doc.numPages ) } );
        } );
        var rendering = Promise.resolve();
        for( var i = 1; i <= doc.numPages; i++ ) {
            rendering = rendering.then( pdfviewer.showPage.bind( null, model, pages, i ) );
        }
        return rendering.then( function() {
            body.setAttribute( "data-rendered", doc.numPages );
        } );
    } ).catch( function( error ) {
        details.textContent = pdfviewer.msg( "pdfviewer.error", error.message );
    } );
};

pdfviewer.showPage = function( model, container, number ) {
    var canvas = pdfviewer.factory.createPage( container, number );
    return model.getPage( number ).then( function( page ) {
        return pdfviewer.renderer.render( page, canvas, 1.25 );
    } );
};

document.addEventListener( "DOMContentLoaded", pdfviewer.start );
