/*
 * Request body pairing a list of contact maps with a user id; the SerializedName annotations fix
 * the Gson JSON keys to "contacts" and "userId".
 */
package com.PrilaTro.BattleApp.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

public class BAContactPost {
	@SerializedName("contacts")
	private ArrayList<Map<String, String>> contacts;
	@SerializedName("userId")
	private String userId;

	public BAContactPost(ArrayList<Map<String, String>> contacts,
			String userId) {
		this.contacts = contacts;
		this.userId = userId;
	}
}
