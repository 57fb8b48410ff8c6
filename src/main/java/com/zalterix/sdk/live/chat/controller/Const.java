/*
 * Declares an empty public class in the chat controller package, with no members.
 */
package com.zalterix.sdk.live.chat.controller;

public class Const {
}
