package com.inet.viewer;

import java.net.MalformedURLException;
import java.util.Properties;

/**
 * Strategy for opening a link target together with its parameters.
 */
public interface LinkOpener {

	/**
	 * Opens a URL.
	 *
	 * @param uri URL to open
	 * @param parameters the parameters of the link
	 * @throws MalformedURLException the URL is malformed
	 */
	void openLink(String uri, Properties parameters) throws MalformedURLException;

}
