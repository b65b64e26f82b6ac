package com.zenbefen.android.main.common;

/**
 * Callbacks of an upload entity: the bytes written so far, and the end of the upload.
 */
public class CEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	public interface CompleteListener {
		void complete();
	}
}
