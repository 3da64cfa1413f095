/*
 * Binds the activity_set layout, a LinearLayout root holding a QMUITopBarLayout and seven
 * RelativeLayout rows, and exposes each as a public field. Either inflate overload parses the
 * layout and passes the root to bind. bind looks up the seven rows and then the top bar, breaking
 * out at the first missing id. The constructor runs only when all eight views exist, so no field
 * is ever null.
 */
package com.fenlerix.ruilishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.fenlerix.ruilishi.R;

public final class ActivitySetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each row field holds the container itself; views nested inside a row are not bound by this
   * class.
   */
  @NonNull
  public final RelativeLayout relativeAlbum;

  @NonNull
  public final RelativeLayout relativeCompanyProfile;

  @NonNull
  public final RelativeLayout relativePrivate;

  @NonNull
  public final RelativeLayout relativeProblem;

  @NonNull
  public final RelativeLayout relativeReports;

  @NonNull
  public final RelativeLayout relativeReportsList;

  @NonNull
  public final RelativeLayout relativeSoftwareInfo;

  @NonNull
  public final QMUITopBarLayout topBar;

  /**
   * Seven parameters share the RelativeLayout type, so the order in bind's call is the only thing
   * matching each row to its field; a swap would compile and bind the wrong row.
   */
  private ActivitySetBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout relativeAlbum, @NonNull RelativeLayout relativeCompanyProfile,
      @NonNull RelativeLayout relativePrivate, @NonNull RelativeLayout relativeProblem,
      @NonNull RelativeLayout relativeReports, @NonNull RelativeLayout relativeReportsList,
      @NonNull RelativeLayout relativeSoftwareInfo, @NonNull QMUITopBarLayout topBar) {
    this.rootView = rootView;
    this.relativeAlbum = relativeAlbum;
    this.relativeCompanyProfile = relativeCompanyProfile;
    this.relativePrivate = relativePrivate;
    this.relativeProblem = relativeProblem;
    this.relativeReports = relativeReports;
    this.relativeReportsList = relativeReportsList;
    this.relativeSoftwareInfo = relativeSoftwareInfo;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's own layout width and height attributes have no container to
    // produce parameters, and the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by addView rather than by the inflater, so the returned root is
    // always this layout's LinearLayout, never the parent.
    View root = inflater.inflate(R.layout.activity_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    // topBar is checked last. A layout missing only the top bar still runs all seven row lookups
    // and then fails naming topBar. If relative_album is also missing, only relative_album is
    // reported.
    missingId: {
      id = R.id.relative_album;
      RelativeLayout relativeAlbum = ViewBindings.findChildViewById(rootView, id);
      if (relativeAlbum == null) {
        break missingId;
      }

      id = R.id.relative_company_profile;
      RelativeLayout relativeCompanyProfile = ViewBindings.findChildViewById(rootView, id);
      if (relativeCompanyProfile == null) {
        break missingId;
      }

      id = R.id.relative_private;
      RelativeLayout relativePrivate = ViewBindings.findChildViewById(rootView, id);
      if (relativePrivate == null) {
        break missingId;
      }

      id = R.id.relative_problem;
      RelativeLayout relativeProblem = ViewBindings.findChildViewById(rootView, id);
      if (relativeProblem == null) {
        break missingId;
      }

      id = R.id.relative_reports;
      RelativeLayout relativeReports = ViewBindings.findChildViewById(rootView, id);
      if (relativeReports == null) {
        break missingId;
      }

      id = R.id.relative_reports_list;
      RelativeLayout relativeReportsList = ViewBindings.findChildViewById(rootView, id);
      if (relativeReportsList == null) {
        break missingId;
      }

      id = R.id.relative_software_info;
      RelativeLayout relativeSoftwareInfo = ViewBindings.findChildViewById(rootView, id);
      if (relativeSoftwareInfo == null) {
        break missingId;
      }

      id = R.id.topBar;
      QMUITopBarLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed; the type of rootView is not
      // checked beforehand.
      return new ActivitySetBinding((LinearLayout) rootView, relativeAlbum, relativeCompanyProfile,
          relativePrivate, relativeProblem, relativeReports, relativeReportsList,
          relativeSoftwareInfo, topBar);
    }
    // Reached only by a break, with id holding the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
