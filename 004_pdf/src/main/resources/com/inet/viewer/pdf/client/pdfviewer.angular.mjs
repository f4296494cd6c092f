// Joined after pdf.js into pdfviewer.dep.mjs: points pdf.js at its worker, served beside this file.
globalThis.pdfjsLib.GlobalWorkerOptions.workerSrc = new URL( "pdfviewer.worker.mjs", import.meta.url ).href;
