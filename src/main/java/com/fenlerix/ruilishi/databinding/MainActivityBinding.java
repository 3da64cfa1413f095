/*
 * Holds the 24 views of activity_main in public final fields. It has no inflate or bind method, so
 * whoever calls the constructor is responsible for looking every view up. Unlike the fragment
 * bindings, rootView is public and is also what getRoot returns.
 */
package com.fenlerix.ruilishi.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jiangdg.ausbc.widget.AspectRatioTextureView;

/**
 * Holds the views of activity_main, as MainActivity.createBinding looks them up.
 */
public final class MainActivityBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout albumThumbBox;

  @NonNull
  public final AspectRatioTextureView cameraView;

  @NonNull
  public final ImageView filterImage;

  @NonNull
  public final ImageButton ibtnCapture;

  @NonNull
  public final ImageButton ibtnRecording;

  @NonNull
  public final ImageButton ivAdjust;

  @NonNull
  public final ImageButton ivResolutionRatio;

  @NonNull
  public final ImageButton ivScreenRatio;

  @NonNull
  public final ImageButton ivSet;

  @NonNull
  public final LinearLayout linearConnectTips;

  @NonNull
  public final LinearLayout panelAdjust;

  @NonNull
  public final LinearLayout relativeSet;

  @NonNull
  public final SeekBar sbBrightness;

  @NonNull
  public final SeekBar sbContrast;

  @NonNull
  public final SeekBar sbSaturation;

  @NonNull
  public final LinearLayout segMode;

  @NonNull
  public final TextView tvAdjustClose;

  @NonNull
  public final TextView tvConnectTip;

  @NonNull
  public final TextView tvDiag;

  @NonNull
  public final TextView tvModePhoto;

  @NonNull
  public final TextView tvModeVideo;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final View viewFlash;

  /**
   * The arguments are positional, and several share a type: six ImageButton, six TextView, four
   * LinearLayout and three SeekBar. Swapping two of the same type still compiles, so the call must
   * follow exactly this order.
   */
  public MainActivityBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout albumThumbBox,
      @NonNull AspectRatioTextureView cameraView, @NonNull ImageView filterImage,
      @NonNull ImageButton ibtnCapture, @NonNull ImageButton ibtnRecording,
      @NonNull ImageButton ivAdjust, @NonNull ImageButton ivResolutionRatio,
      @NonNull ImageButton ivScreenRatio, @NonNull ImageButton ivSet,
      @NonNull LinearLayout linearConnectTips, @NonNull LinearLayout panelAdjust,
      @NonNull LinearLayout relativeSet, @NonNull SeekBar sbBrightness,
      @NonNull SeekBar sbContrast, @NonNull SeekBar sbSaturation, @NonNull LinearLayout segMode,
      @NonNull TextView tvAdjustClose, @NonNull TextView tvConnectTip, @NonNull TextView tvDiag,
      @NonNull TextView tvModePhoto, @NonNull TextView tvModeVideo, @NonNull TextView tvTime,
      @NonNull View viewFlash) {
    this.rootView = rootView;
    this.albumThumbBox = albumThumbBox;
    this.cameraView = cameraView;
    this.filterImage = filterImage;
    this.ibtnCapture = ibtnCapture;
    this.ibtnRecording = ibtnRecording;
    this.ivAdjust = ivAdjust;
    this.ivResolutionRatio = ivResolutionRatio;
    this.ivScreenRatio = ivScreenRatio;
    this.ivSet = ivSet;
    this.linearConnectTips = linearConnectTips;
    this.panelAdjust = panelAdjust;
    this.relativeSet = relativeSet;
    this.sbBrightness = sbBrightness;
    this.sbContrast = sbContrast;
    this.sbSaturation = sbSaturation;
    this.segMode = segMode;
    this.tvAdjustClose = tvAdjustClose;
    this.tvConnectTip = tvConnectTip;
    this.tvDiag = tvDiag;
    this.tvModePhoto = tvModePhoto;
    this.tvModeVideo = tvModeVideo;
    this.tvTime = tvTime;
    this.viewFlash = viewFlash;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The same ConstraintLayout passed as the first constructor argument.
    return rootView;
  }
}
