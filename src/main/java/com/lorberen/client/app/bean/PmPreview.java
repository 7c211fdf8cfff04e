package com.lorberen.client.app.bean;

import java.util.List;

public class PmPreview {
	public PmMessage msg;
	public int unreadCount;

	public PmPreview (PmMessage msg) {
		this.msg = msg;
	}
	/**
	 * Matches by chatterName, not uid, and returns null when no preview matches.
	 */
	public static PmPreview findByName (List<PmPreview> previews, String chatterName) {
		for (PmPreview pm : previews) {
			if (pm.msg.chatterName.equals(chatterName)) return pm;
		}
		return null;
	}

	/**
	 * Two previews are equal when their messages have the same chatterUid.
	 */
	@Override
	public boolean equals (Object object) {
		return object instanceof PmPreview
				&& ((PmPreview) object).msg.chatterUid == this.msg.chatterUid;
	}
}
