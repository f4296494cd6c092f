window.sampleScripts = ( window.sampleScripts || [] ).concat( "late-b" );
