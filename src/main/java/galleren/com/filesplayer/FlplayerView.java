/*
 * A vertical LinearLayout built in code; it adds no child views of its own.
 */
package galleren.com.filesplayer;

import android.content.Context;
import android.widget.LinearLayout;

public class FlplayerView extends LinearLayout {
	private Context mContext;

	public FlplayerView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	private void initViews() {
	}

}
