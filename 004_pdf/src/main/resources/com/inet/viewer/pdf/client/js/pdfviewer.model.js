/* The viewer's model: the PDF document and its pages. */
var pdfviewer = window.pdfviewer = window.pdfviewer || {};

pdfviewer.Model = function( pdfjs, file, wasmUrl ) {
    this.pdfjs = pdfjs;
    this.file = file;
    this.wasmUrl = wasmUrl;
    this.document = null;
};

pdfviewer.Model.prototype.load = function() {
    var model = this;
    return this.pdfjs.getDocument( { url: this.file, wasmUrl: this.wasmUrl } ).promise.then( function( doc ) {
        model.document = doc;
        return doc;
    } );
};

pdfviewer.Model.prototype.getPage = function( number ) {
    return this.document.getPage( number );
};
