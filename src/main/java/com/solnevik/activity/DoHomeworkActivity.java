/*
 * Turns the JSON text of the "homework_date" extra into readable lines in one TextView. onCreate
 * shows a fixed empty message when the extra is null or empty, takes a non-empty top-level "title"
 * as the screen title, then has the recursive append walk the parsed value into a StringBuilder.
 * If the text does not parse, the raw string is shown unchanged.
 */
package com.solnevik.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.solnevik.R;
import com.solnevik.util.LOGGER;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

/**
 * Shows the homework the server sent (extra "homework_date", the data of es/app/getstuchw): its
 * title in the title bar and every field of it, one per line.
 */
public class DoHomeworkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_homework);
        TextView content = (TextView) findViewById(R.id.homework_content);
        String data = getIntent().getStringExtra("homework_date");
        // Both a missing extra and an empty string end here, before any parsing.
        if (data == null || "".equals(data)) {
            content.setText(R.string.homework_empty);
            return;
        }
        try {
            // nextValue returns whichever top-level value the text holds (object, array or plain
            // value), so append has to handle all three.
            Object json = new JSONTokener(data).nextValue();
            if (json instanceof JSONObject) {
                // optString with a default of "" means a missing title and an empty title both
                // leave the title bar as it is.
                String title = ((JSONObject) json).optString("title", "");
                if (!"".equals(title)) {
                    setTitle(title);
                }
            }
            StringBuilder text = new StringBuilder();
            append(text, json, "");
            // trim removes the newline after the last entry; top-level lines carry no indent, so
            // no text is cut at the start.
            content.setText(text.toString().trim());
        } catch (JSONException e) {
            LOGGER.info(e);
            // Text that does not parse is shown as it arrived rather than left blank.
            content.setText(data);
        }
    }

    /**
     * Recursively prints value with each nesting level indented four more spaces; nested
     * containers get a label line of their own. Example: {"title":"T","items":["a",{"q":1}]} gives
     * "title：T", "items：", "    1. a", "    2.", "        q：1".
     */
    private void append(StringBuilder text, Object value, String indent) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // Keys come in whatever order the object's iterator yields them.
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object child = object.opt(key);
                if (child instanceof JSONObject || child instanceof JSONArray) {
                    text.append(indent).append(key).append("：\n");
                    append(text, child, indent + "    ");
                } else {
                    text.append(indent).append(key).append("：").append(child).append('\n');
                }
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                Object child = array.opt(i);
                if (child instanceof JSONObject || child instanceof JSONArray) {
                    // Array entries are numbered from 1 (i + 1), not from 0.
                    text.append(indent).append(i + 1).append(".\n");
                    append(text, child, indent + "    ");
                } else {
                    text.append(indent).append(i + 1).append(". ").append(child).append('\n');
                }
            }
        } else {
            text.append(indent).append(value).append('\n');
        }
    }
}
