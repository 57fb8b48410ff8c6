/*
 * Click listener bound to a PushBottomPanelFragment that swaps its bottom bar for the input panel
 * and raises the soft keyboard, with the work wrapped in trace enter and exit calls.
 */
package com.zalterix.sdk.live.chat.ui.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class PushBottomPanelFragment$1 implements View.OnClickListener {
   /**
    * The owning fragment, whose package-visible llBottomBar and inputPanel fields the click
    * changes directly.
    */
   final PushBottomPanelFragment fragment;

   PushBottomPanelFragment$1(PushBottomPanelFragment fragment) {
      this.fragment = fragment;
   }

   public void onClick(View view) {
      // Enter and exit bracket the handler so the trace agent records the whole click; keep exit
      // as the last step so every change falls inside the traced span.
      NBSEventTraceEngine.onClickEventEnter(view, this);
      // The bottom bar hides before the input panel shows and takes the soft keyboard.
      this.fragment.llBottomBar.setVisibility(View.GONE);
      this.fragment.inputPanel.setVisibility(View.VISIBLE);
      this.fragment.inputPanel.showSoftInput();
      NBSEventTraceEngine.onClickEventExit();
   }
}
