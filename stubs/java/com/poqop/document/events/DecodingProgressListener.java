// Stand-in for the poqop/VuDroid PDF viewer's com.poqop.document.events.DecodingProgressListener.
package com.poqop.document.events;

public interface DecodingProgressListener {

	/** The number of pages still being decoded; 0 when all are done. */
	void decodingProgressChanged(int currentlyDecoding);
}
