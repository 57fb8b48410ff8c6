/*
 * Connects the views of the AdvanceMediaMp3Controller layout to the controller's fields and click
 * handler. The constructor looks up each required view by id in the source tree and casts it into
 * the matching field. For the four buttons it also installs a debouncing listener that forwards to
 * target.onClick, while the three other views get no listener. unbind reverses this by nulling the
 * fields and listeners, and it may run only once.
 */
package com.zalterix.sdk.course.bplayer.bplayermodulely;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalterix.sdk.course.bplayer.R;

public class AdvanceMediaMp3Controller_ViewBinding<T extends AdvanceMediaMp3Controller> implements Unbinder {
  /**
   * The controller being bound; it is null after unbind, which is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * The four click views are kept so that unbind can detach their listeners.
   */
  private View backwardsView;

  private View playButtonView;

  private View goView;

  private View multipleView;

  @UiThread
  public AdvanceMediaMp3Controller_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent, and the message names the field and method in
    // that failure.
    view = Utils.findRequiredView(source, R.id.img_video_backwards, "field 'img_video_backwards' and method 'onClick'");
    target.img_video_backwards = Utils.castView(view, R.id.img_video_backwards, "field 'img_video_backwards'", ImageView.class);
    backwardsView = view;
    // The debouncing listener drops rapid repeat clicks before forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_video_status, "field 'playButton' and method 'onClick'");
    target.playButton = Utils.castView(view, R.id.img_video_status, "field 'playButton'", ImageView.class);
    playButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_video_go, "field 'img_video_go' and method 'onClick'");
    target.img_video_go = Utils.castView(view, R.id.img_video_go, "field 'img_video_go'", ImageView.class);
    goView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without click handlers are looked up and cast in one step.
    target.positionView = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'positionView'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar_video_progress, "field 'seekBar'", SeekBar.class);
    target.durationView = Utils.findRequiredViewAsType(source, R.id.tv_total_time, "field 'durationView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_video_multiple, "field 'tv_video_multiple' and method 'onClick'");
    target.tv_video_multiple = Utils.castView(view, R.id.tv_video_multiple, "field 'tv_video_multiple'", TextView.class);
    multipleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.img_video_backwards = null;
    target.playButton = null;
    target.img_video_go = null;
    target.positionView = null;
    target.seekBar = null;
    target.durationView = null;
    target.tv_video_multiple = null;

    // Listeners are removed so the views no longer reference the target.
    backwardsView.setOnClickListener(null);
    backwardsView = null;
    playButtonView.setOnClickListener(null);
    playButtonView = null;
    goView.setOnClickListener(null);
    goView = null;
    multipleView.setOnClickListener(null);
    multipleView = null;

    this.target = null;
  }
}
