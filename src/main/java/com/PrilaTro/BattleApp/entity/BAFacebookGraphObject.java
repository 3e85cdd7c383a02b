/*
 * Wraps a data list of Facebook users, each holding an id and a name.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

// facebook 返回值 -> 解析类
public class BAFacebookGraphObject {
	private ArrayList<BAFacebookUser> data;

	public ArrayList<BAFacebookUser> getData() {
		return this.data;
	}
}
