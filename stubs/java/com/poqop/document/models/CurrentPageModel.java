// Stand-in for the poqop/VuDroid PDF viewer's com.poqop.document.models.CurrentPageModel:
// the page shown, told to its listeners when it changes.
package com.poqop.document.models;

import com.poqop.document.events.CurrentPageListener;

import java.util.ArrayList;
import java.util.List;

public class CurrentPageModel {

	private final List<CurrentPageListener> listeners = new ArrayList<CurrentPageListener>();
	private int currentPageIndex = -1;

	public void addEventListener(CurrentPageListener listener) {
		listeners.add(listener);
	}

	public void setCurrentPageIndex(int pageIndex) {
		if (pageIndex != currentPageIndex) {
			currentPageIndex = pageIndex;
			for (CurrentPageListener l : listeners) {
				l.currentPageChanged(pageIndex);
			}
		}
	}
}
