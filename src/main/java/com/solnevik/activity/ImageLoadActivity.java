package com.solnevik.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.solnevik.R;

import galleren.com.utils.ImageLoadUtil;

/**
 * Shows a picture lesson (extras "url", "title"): the title in the title bar and the picture,
 * loaded from the web or from a downloaded file ("file://...").
 */
public class ImageLoadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_load);
        String url = null;
        String title = null;
        Bundle extras = getIntent().getExtras();
        // Without extras both stay null: the title bar keeps its label and LoadImg is called with
        // a null url.
        if (extras != null) {
            url = extras.getString("url");
            title = extras.getString("title");
        }
        // An empty title also keeps the label.
        if (title != null && !"".equals(title)) {
            setTitle(title);
        }
        ImageView image = (ImageView) findViewById(R.id.image_load);
        new ImageLoadUtil(this).LoadImg(image, url);
    }
}
