package com.nortedex.f22share.activities;

/**
 * Settings of the share kit that the app may hand in. Without a delegate, Facebook sharing uses
 * the SDK dialog.
 */
public class ShareKit {
	private static ConfigurationFetcherDelegate configurationFetcherDelegate;

	public interface ConfigurationFetcherDelegate {
		/**
		 * "FacebookShareType_SDK" or "FacebookShareType_Native".
		 */
		String getFacebookShareType();
	}

	public static ConfigurationFetcherDelegate getConfigurationFetcherDelegate() {
		return configurationFetcherDelegate;
	}

	public static void setConfigurationFetcherDelegate(ConfigurationFetcherDelegate delegate) {
		configurationFetcherDelegate = delegate;
	}
}
