package com.lorberen.client.app.bean;

/**
 * Kept only at runtime. Messages read from the database have the DONE status.
 */
public enum PmSendStatus {
	DONE,
	WAIT,
	UPLOADING,
	SENDING,
	FAILED
}
