// Stand-in for the poqop/VuDroid PDF viewer's com.poqop.document.GoToPageDialog: asks for a page
// number and shows that page.
package com.poqop.document;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Parses the typed number, with unparsable text counting as 0; a number from 1 to the page count
 * shows that page (0-based) and closes the dialog, and any other number only toasts the range.
 */
public class GoToPageDialog extends Dialog {

	private final DocumentView documentView;
	private final DecodeService decodeService;

	public GoToPageDialog(final Context context, DocumentView documentView, DecodeService decodeService) {
		super(context);
		this.documentView = documentView;
		this.decodeService = decodeService;
		setTitle("跳转到页");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		final EditText pageNumber = new EditText(context);
		pageNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		pageNumber.setHint("1-" + decodeService.getPageCount());
		layout.addView(pageNumber, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		Button go = new Button(context);
		go.setText("跳转");
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPage(pageNumber.getText().toString());
			}
		});
		layout.addView(go);
		setContentView(layout);
	}

	private void goToPage(String text) {
		int count = decodeService.getPageCount();
		int page;
		try {
			page = Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			page = 0;
		}
		if (page < 1 || page > count) {
			Toast.makeText(getContext(), "请输入 1 到 " + count + " 之间的页码", Toast.LENGTH_SHORT).show();
			return;
		}
		documentView.goToPage(page - 1);
		dismiss();
	}
}
