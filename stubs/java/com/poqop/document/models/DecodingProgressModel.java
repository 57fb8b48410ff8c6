// Stand-in for the poqop/VuDroid PDF viewer's com.poqop.document.models.DecodingProgressModel:
// how many pages are being decoded, told to its listeners.
package com.poqop.document.models;

import com.poqop.document.events.DecodingProgressListener;

import java.util.ArrayList;
import java.util.List;

public class DecodingProgressModel {

	private final List<DecodingProgressListener> listeners = new ArrayList<DecodingProgressListener>();

	public void addEventListener(DecodingProgressListener listener) {
		listeners.add(listener);
	}

	public void setCurrentlyDecoding(int count) {
		for (DecodingProgressListener l : listeners) {
			l.decodingProgressChanged(count);
		}
	}
}
