/*
 * Holds three fixed string fragments and returns them joined in their stored order.
 */
package com.PrilaTro.BattleApp.utils;

public class ObfuscatedParts
{

	private String[] parts;

	public ObfuscatedParts()
	{
		parts = new String[]{"dFYHxIy5HTQ", "UM2IwOH", "A27vNZB"};
	}

	public String getCombinedValue()
	{
		return parts[0] + parts[1] + parts[2];
	}
}
