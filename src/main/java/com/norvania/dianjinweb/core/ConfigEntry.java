/*
 * One name and value pair from the server's config array.
 */
package com.norvania.dianjinweb.core;

/**
 * 服务器下发的一项配置
 */
public class ConfigEntry {
	public final String name;
	public final String value;

	public ConfigEntry(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
