/*
 * Binds the activity_vedio layout: a RelativeLayout root holding a VideoView from the xyz.doikki
 * player library and a QMUITopBarLayout. inflate produces the view tree and bind resolves both
 * children by id, player first. Both must be present before the private constructor is called. A
 * missing one ends in a NullPointerException carrying its resource name.
 */
package com.fenlerix.ruilishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.fenlerix.ruilishi.R;

import xyz.doikki.videoplayer.player.VideoView;

public final class ActivityVedioBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as the library's VideoView, so callers use its player methods directly without a cast.
   */
  @NonNull
  public final VideoView player;

  @NonNull
  public final QMUITopBarLayout topBar;

  private ActivityVedioBinding(@NonNull RelativeLayout rootView, @NonNull VideoView player,
      @NonNull QMUITopBarLayout topBar) {
    this.rootView = rootView;
    this.player = player;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVedioBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters are not resolved against a container, and the
    // caller must attach the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVedioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as this layout's root. When
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_vedio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVedioBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      // player is checked before topBar. If both are missing, the exception names only player.
      id = R.id.player;
      VideoView player = ViewBindings.findChildViewById(rootView, id);
      if (player == null) {
        break missingId;
      }

      id = R.id.topBar;
      QMUITopBarLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other root element type makes this cast throw
      // ClassCastException.
      return new ActivityVedioBinding((RelativeLayout) rootView, player, topBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
