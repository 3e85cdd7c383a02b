/*
 * Minimal read-only challenge entry holding an id, a plain title and an emoji variant of the
 * title.
 */
package com.PrilaTro.BattleApp.entity;

import android.text.TextUtils;

public class BAChallengeInfo {
	private String id;
	private String title;
	private String titleWithEmoji;

	public String getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
	}

	public String getTitleWithEmoji() {
		return this.titleWithEmoji;
	}

	public String getTitleOrTitleWithEmoji() {
		// TextUtils.isEmpty treats null and "" the same, so either one falls back to the plain
		// title.
		return TextUtils.isEmpty(this.titleWithEmoji)
				? this.title
				: this.titleWithEmoji;
	}
}
