window.sampleScripts = ( window.sampleScripts || [] ).concat( "late-a" );
