// Stand-in for the poqop/VuDroid PDF viewer's com.poqop.document.ViewerPreferences: remembers the
// documents opened, with the time each was last opened.
package com.poqop.document;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class ViewerPreferences {

	private final SharedPreferences sharedPreferences;

	public ViewerPreferences(Context context) {
		sharedPreferences = context.getSharedPreferences("ViewerPreferences", Context.MODE_PRIVATE);
	}

	public void addRecent(Uri uri) {
		sharedPreferences.edit().putLong("recent:" + uri, System.currentTimeMillis()).apply();
	}
}
