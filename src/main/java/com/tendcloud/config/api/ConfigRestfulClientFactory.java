/*
 * Builds a ConfigRestfulClient bound to one config service base URL.
 */
package com.tendcloud.config.api;

public interface ConfigRestfulClientFactory {
	ConfigRestfulClient getClient(String url);
}
