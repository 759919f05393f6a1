package com.normevan;

/**
 * fileName is a mutable static, so a change at runtime affects every reader.
 */
public class ConfigFile {
	/**
	 * Name of the file that will store openvpn client configuration
	 */
	public static String fileName = "config.ovpn";
}
