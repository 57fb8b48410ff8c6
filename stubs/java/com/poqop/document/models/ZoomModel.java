// Stand-in for the poqop/VuDroid PDF viewer's com.poqop.document.models.ZoomModel: the zoom of
// the document view (1 to 4), told to its listeners when it changes.
package com.poqop.document.models;

import com.poqop.document.events.ZoomListener;

import java.util.ArrayList;
import java.util.List;

public class ZoomModel {

	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 4f;

	private final List<ZoomListener> listeners = new ArrayList<ZoomListener>();
	private float zoom = MIN_ZOOM;

	public void addEventListener(ZoomListener listener) {
		listeners.add(listener);
	}

	public void setZoom(float newZoom) {
		float clamped = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
		if (clamped != zoom) {
			float old = zoom;
			zoom = clamped;
			for (ZoomListener l : listeners) {
				l.zoomChanged(clamped, old);
			}
		}
	}

	public float getZoom() {
		return zoom;
	}
}
