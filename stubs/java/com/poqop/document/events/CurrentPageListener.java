// Stand-in for the poqop/VuDroid PDF viewer's com.poqop.document.events.CurrentPageListener.
package com.poqop.document.events;

public interface CurrentPageListener {

	/** The page shown became pageIndex (0-based). */
	void currentPageChanged(int pageIndex);
}
