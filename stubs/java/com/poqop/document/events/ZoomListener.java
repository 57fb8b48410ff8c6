// Stand-in for the poqop/VuDroid PDF viewer's com.poqop.document.events.ZoomListener.
package com.poqop.document.events;

public interface ZoomListener {

	void zoomChanged(float newZoom, float oldZoom);
}
