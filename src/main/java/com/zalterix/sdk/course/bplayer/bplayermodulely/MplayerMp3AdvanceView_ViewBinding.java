/*
 * Fills an MplayerMp3AdvanceView's view fields from its layout through ButterKnife's Utils lookups
 * and sends clicks on four image buttons to the target's onClick. The constructor does every
 * lookup and listener setup in one pass on the UI thread. unbind reverses it by nulling the
 * fields, detaching the four listeners and dropping the target, and a second unbind throws.
 */
package com.zalterix.sdk.course.bplayer.bplayermodulely;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalterix.sdk.course.bplayer.R;

public class MplayerMp3AdvanceView_ViewBinding<T extends MplayerMp3AdvanceView> implements Unbinder {
  protected T target;

  /**
   * Kept apart from target.img_video_last because unbind nulls the target's fields before it
   * detaches listeners; the other three view fields serve the same role for their buttons.
   */
  private View view2131493024;

  private View view2131493027;

  private View view2131493171;

  private View view2131493172;

  @UiThread
  public MplayerMp3AdvanceView_ViewBinding(final T target, View source) {
    this.target = target;

    // The quoted text names the field in the exception ButterKnife throws when the id is absent
    // under source or the view found has another type.
    target.root_sdk_mp3 = Utils.findRequiredViewAsType(source, R.id.root_sdk_mp3, "field 'root_sdk_mp3'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.img_video_last, "field 'img_video_last' and method 'onClick'");
    target.img_video_last = Utils.castView(view, R.id.img_video_last, "field 'img_video_last'", ImageView.class);
    view2131493024 = view;
    // The debouncing listener ignores a click that arrives before it re-enables itself, so a rapid
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four buttons share this one onClick, which must tell them apart from the View passed
        // in.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_video_next, "field 'img_video_next' and method 'onClick'");
    target.img_video_next = Utils.castView(view, R.id.img_video_next, "field 'img_video_next'", ImageView.class);
    view2131493027 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.im_sdk_play_close, "field 'im_sdk_play_close' and method 'onClick'");
    target.im_sdk_play_close = Utils.castView(view, R.id.im_sdk_play_close, "field 'im_sdk_play_close'", ImageView.class);
    view2131493171 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.im_sdk_play_share, "field 'im_sdk_play_share' and method 'onClick'");
    target.im_sdk_play_share = Utils.castView(view, R.id.im_sdk_play_share, "field 'im_sdk_play_share'", ImageView.class);
    view2131493172 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_sdk_play_title = Utils.findRequiredViewAsType(source, R.id.tv_sdk_play_title, "field 'tv_sdk_play_title'", TextView.class);
    target.tv_sdk_play_author = Utils.findRequiredViewAsType(source, R.id.tv_sdk_play_author, "field 'tv_sdk_play_author'", TextView.class);
    target.tv_sdk_play_detail = Utils.findRequiredViewAsType(source, R.id.tv_sdk_play_detail, "field 'tv_sdk_play_detail'", TextView.class);
    target.mViewHolder = Utils.findRequiredViewAsType(source, R.id.rl_video_player_container, "field 'mViewHolder'", RelativeLayout.class);
    target.imgAudioAnimation = Utils.findRequiredViewAsType(source, R.id.img_audio_animation, "field 'imgAudioAnimation'", ImageView.class);
    // The controller bar is bound as AdvanceMediaMp3Controller, while the plain MP3 view binds a
    // SimpleMediaMp3Controller to the same id.
    target.mediaController = Utils.findRequiredViewAsType(source, R.id.media_controller_bar, "field 'mediaController'", AdvanceMediaMp3Controller.class);
    target.rl_loading_video = Utils.findRequiredViewAsType(source, R.id.rl_loading_video, "field 'rl_loading_video'", ProgressBar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a repeat call fails here instead of touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.root_sdk_mp3 = null;
    target.img_video_last = null;
    target.img_video_next = null;
    target.im_sdk_play_close = null;
    target.im_sdk_play_share = null;
    target.tv_sdk_play_title = null;
    target.tv_sdk_play_author = null;
    target.tv_sdk_play_detail = null;
    target.mViewHolder = null;
    target.imgAudioAnimation = null;
    target.mediaController = null;
    target.rl_loading_video = null;

    // Listeners are removed through the saved references since the target's fields are now null;
    // this frees the anonymous listeners that capture the target.
    view2131493024.setOnClickListener(null);
    view2131493024 = null;
    view2131493027.setOnClickListener(null);
    view2131493027 = null;
    view2131493171.setOnClickListener(null);
    view2131493171 = null;
    view2131493172.setOnClickListener(null);
    view2131493172 = null;

    // Clearing target last is what lets the check above catch a second call.
    this.target = null;
  }
}
