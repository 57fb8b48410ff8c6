/*
 * Declares an empty public class with no members, fields or behavior.
 */
package com.zalterix.sdk.live.chat.ui.fragment;

public class FullShowFragment {
}
