/*
 * Connects fragment_vedio_list to typed fields in the same way as the photo grid binding. inflate
 * always inflates unattached, optionally adds the root to the parent and calls bind. bind either
 * returns a binding with both views present or throws with the name of the first missing one.
 */
package com.fenlerix.ruilishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenlerix.ruilishi.R;

/**
 * Holds the views of fragment_vedio_list, the video list: the grid and the no-data text, both required. The constructor is public because VideoListFragment builds it from its own look-up.
 */
public final class FragmentVedioListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvNoData;

  public FragmentVedioListBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView,
      @NonNull TextView tvNoData) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.tvNoData = tvNoData;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVedioListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVedioListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here, and the explicit addView below is the only way the root joins
    // the parent.
    View root = inflater.inflate(R.layout.fragment_vedio_list, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVedioListBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup leaves through this label with id still set to the id that failed. If
    // recycler_view is missing, tv_no_data is never looked up, and the message names
    // recycler_view.
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_no_data;
      TextView tvNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvNoData == null) {
        break missingId;
      }

      // The cast needs a FrameLayout root, or it throws ClassCastException.
      return new FragmentVedioListBinding((FrameLayout) rootView, recyclerView, tvNoData);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException carrying the full resource name of the missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
