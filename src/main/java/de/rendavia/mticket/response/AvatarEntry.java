/*
 * Per-url cache record holding the loaded bitmap and the view still waiting for it.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.widget.TextView;

class AvatarEntry {

	volatile Bitmap bitmap;
	volatile TextView view;
	final AvatarLoader owner;

	AvatarEntry(final AvatarLoader owner) {
		this.owner = owner;
	}

}
