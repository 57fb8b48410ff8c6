// Stand-in for the poqop/VuDroid PDF viewer's com.poqop.document.DecodeService: opens a document
// and tells its page count.
package com.poqop.document;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;

public interface DecodeService {

	void setContentResolver(ContentResolver contentResolver);

	/** The view that shows the document; it is redrawn when a document opens. */
	void setContainerView(View containerView);

	/** Opens the document; throws when it cannot be read or is no document of this codec. */
	void open(Uri fileUri);

	int getPageCount();

	/** Lets the open document go. */
	void recycle();
}
