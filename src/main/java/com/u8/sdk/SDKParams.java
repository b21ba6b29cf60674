/*
 * Typed reads over the loaded settings. A missing key gives null from getString and false from
 * getBoolean, but getInt throws NullPointerException at trim.
 */
package com.u8.sdk;

import java.util.Properties;

/**
 * The U8 layer's settings, as loaded from developer_config.properties.
 */
public class SDKParams {
	private Properties props;

	public SDKParams(Properties props) {
		this.props = props;
	}

	public String getString(String key) {
		return props.getProperty(key);
	}

	public int getInt(String key) {
		// Trimming first lets a value such as "12 " parse to 12; text that is not a number throws
		// NumberFormatException.
		return Integer.parseInt(getString(key).trim());
	}

	public boolean getBoolean(String key) {
		return Boolean.parseBoolean(getString(key));
	}
}
