package com.game.config;

/** One SMS pay point: the billing code, the text of the pay prompt and the amount credited. */
public class StorageConfig {

	public String code;
	public String description;
	public int amount;
}
