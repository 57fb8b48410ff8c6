/*
 * Fragment with no UI logic of its own that reports its lifecycle to the NBS trace agent: tracing
 * starts in onCreate, a fragment session opens in onStart and closes in onPause, each keyed by the
 * class name.
 */
package com.zalterix.sdk.live.chat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class TopBarFragment extends Fragment {
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // getClass() gives the runtime class, so a subclass is traced under its own name.
      NBSTraceEngine.startTracing(this.getClass().getName());
   }

   public void onPause() {
      // Also passes isVisible() so the closed session records whether the fragment was showing;
      // the report runs before super.onPause().
      NBSFragmentSession.getInstance().fragmentSessionStopped(this.getClass().getName(), this.isVisible());
      super.onPause();
   }

   public void onStart() {
      // Session start is reported before super.onStart(), matching onPause, which reports before
      // its super call.
      NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName());
      super.onStart();
   }

   public TopBarFragment() {
   }
}
