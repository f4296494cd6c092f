window.sampleScripts = ( window.sampleScripts || [] ).concat( "early" );
