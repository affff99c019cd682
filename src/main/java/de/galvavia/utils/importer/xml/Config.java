/*
 * Serves configuration strings from a resource bundle loaded once.
 */
package de.galvavia.utils.importer.xml;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Config {

	private static final String BUNDLE_NAME = "de.galvavia.utils.importer.xml.configuration";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Config() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// Missing keys return as !key! instead of throwing, so callers can test the leading
			// mark.
			return '!' + key + '!';
		}
	}
}
