/*
 * Gathers the views of the activity_reports layout under a RelativeLayout root: two picture
 * collection views, an included section, text inputs, a radio group with its buttons, and labels.
 * inflate only builds the tree and delegates to bind. bind checks every required id in field
 * declaration order and stops at the first one missing. The included section is bound through
 * LayoutPdfBinding.bind in the middle of that sequence, so its own failures surface before the
 * later lookups run. The constructor is reached only when all lookups succeed, so no field of an
 * instance is ever null.
 */
package com.fenlerix.ruilishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenlerix.ruilishi.R;
import com.fenlerix.ruilishi.view.PictureCollectionView;

public final class ActivityReportsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PictureCollectionView collectionView;

  @NonNull
  public final PictureCollectionView collectionView2;

  /**
   * Holds the object returned by LayoutPdfBinding.bind for the content_layout view, not that view
   * itself.
   */
  @NonNull
  public final LayoutPdfBinding contentLayout;

  @NonNull
  public final EditText etConstructionEffect;

  @NonNull
  public final EditText etIllustrate;

  @NonNull
  public final EditText etModel;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etNumber;

  @NonNull
  public final EditText etStore;

  @NonNull
  public final EditText etTraveled;

  @NonNull
  public final ImageView ivBack;

  /**
   * Kept as fields separate from radioGroup. bind finds each button by its own id and never checks
   * that it is a child of the group.
   */
  @NonNull
  public final RadioButton radioButton1;

  @NonNull
  public final RadioButton radioButton2;

  @NonNull
  public final RadioButton radioButton3;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final TextView tvConstructionEffect;

  @NonNull
  public final TextView tvKil;

  @NonNull
  public final TextView tvMuc;

  @NonNull
  public final TextView tvPicTip;

  @NonNull
  public final TextView tvPicTip2;

  @NonNull
  public final TextView tvReport;

  @NonNull
  public final TextView tvTraveled;

  /**
   * Every argument was already checked non-null by bind. There are seven EditText and seven
   * TextView parameters of the same type, so swapping two arguments would still compile but bind
   * the wrong views. The call in bind must follow this parameter order exactly.
   */
  private ActivityReportsBinding(@NonNull RelativeLayout rootView,
      @NonNull PictureCollectionView collectionView,
      @NonNull PictureCollectionView collectionView2, @NonNull LayoutPdfBinding contentLayout,
      @NonNull EditText etConstructionEffect, @NonNull EditText etIllustrate,
      @NonNull EditText etModel, @NonNull EditText etName, @NonNull EditText etNumber,
      @NonNull EditText etStore, @NonNull EditText etTraveled, @NonNull ImageView ivBack,
      @NonNull RadioButton radioButton1, @NonNull RadioButton radioButton2,
      @NonNull RadioButton radioButton3, @NonNull RadioGroup radioGroup,
      @NonNull TextView tvConstructionEffect, @NonNull TextView tvKil, @NonNull TextView tvMuc,
      @NonNull TextView tvPicTip, @NonNull TextView tvPicTip2, @NonNull TextView tvReport,
      @NonNull TextView tvTraveled) {
    this.rootView = rootView;
    this.collectionView = collectionView;
    this.collectionView2 = collectionView2;
    this.contentLayout = contentLayout;
    this.etConstructionEffect = etConstructionEffect;
    this.etIllustrate = etIllustrate;
    this.etModel = etModel;
    this.etName = etName;
    this.etNumber = etNumber;
    this.etStore = etStore;
    this.etTraveled = etTraveled;
    this.ivBack = ivBack;
    this.radioButton1 = radioButton1;
    this.radioButton2 = radioButton2;
    this.radioButton3 = radioButton3;
    this.radioGroup = radioGroup;
    this.tvConstructionEffect = tvConstructionEffect;
    this.tvKil = tvKil;
    this.tvMuc = tvMuc;
    this.tvPicTip = tvPicTip;
    this.tvPicTip2 = tvPicTip2;
    this.tvReport = tvReport;
    this.tvTraveled = tvTraveled;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReportsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root comes back unattached and without layout
    // parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReportsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so bind always receives the layout's own root. Passing true
    // to the inflater would return the parent instead, and the RelativeLayout cast in bind would
    // then apply to the wrong view.
    View root = inflater.inflate(R.layout.activity_reports, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReportsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    // Lookups follow field declaration order. For example, if et_name and tv_report are both
    // absent, the block exits at et_name and the exception names only that id.
    missingId: {
      id = R.id.collection_view;
      PictureCollectionView collectionView = ViewBindings.findChildViewById(rootView, id);
      if (collectionView == null) {
        break missingId;
      }

      id = R.id.collection_view2;
      PictureCollectionView collectionView2 = ViewBindings.findChildViewById(rootView, id);
      if (collectionView2 == null) {
        break missingId;
      }

      id = R.id.content_layout;
      // Found as a plain View because only its presence is checked here. Its typed contents are
      // handled by the nested bind call below.
      View contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }
      // Runs before the remaining lookups. An exception thrown inside LayoutPdfBinding.bind
      // propagates from here and skips the checks from et_construction_effect onward.
      LayoutPdfBinding binding_contentLayout = LayoutPdfBinding.bind(contentLayout);

      id = R.id.et_construction_effect;
      EditText etConstructionEffect = ViewBindings.findChildViewById(rootView, id);
      if (etConstructionEffect == null) {
        break missingId;
      }

      id = R.id.et_illustrate;
      EditText etIllustrate = ViewBindings.findChildViewById(rootView, id);
      if (etIllustrate == null) {
        break missingId;
      }

      id = R.id.et_model;
      EditText etModel = ViewBindings.findChildViewById(rootView, id);
      if (etModel == null) {
        break missingId;
      }

      id = R.id.et_name;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.et_number;
      EditText etNumber = ViewBindings.findChildViewById(rootView, id);
      if (etNumber == null) {
        break missingId;
      }

      id = R.id.et_store;
      EditText etStore = ViewBindings.findChildViewById(rootView, id);
      if (etStore == null) {
        break missingId;
      }

      id = R.id.et_traveled;
      EditText etTraveled = ViewBindings.findChildViewById(rootView, id);
      if (etTraveled == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.radioButton1;
      RadioButton radioButton1 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton1 == null) {
        break missingId;
      }

      id = R.id.radioButton2;
      RadioButton radioButton2 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton2 == null) {
        break missingId;
      }

      id = R.id.radioButton3;
      RadioButton radioButton3 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton3 == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      // The group is found by its own id under rootView, after its buttons, so neither lookup
      // depends on the other.
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.tv_construction_effect;
      TextView tvConstructionEffect = ViewBindings.findChildViewById(rootView, id);
      if (tvConstructionEffect == null) {
        break missingId;
      }

      id = R.id.tv_kil;
      TextView tvKil = ViewBindings.findChildViewById(rootView, id);
      if (tvKil == null) {
        break missingId;
      }

      id = R.id.tv_muc;
      TextView tvMuc = ViewBindings.findChildViewById(rootView, id);
      if (tvMuc == null) {
        break missingId;
      }

      id = R.id.tv_pic_tip;
      TextView tvPicTip = ViewBindings.findChildViewById(rootView, id);
      if (tvPicTip == null) {
        break missingId;
      }

      id = R.id.tv_pic_tip2;
      TextView tvPicTip2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPicTip2 == null) {
        break missingId;
      }

      id = R.id.tv_report;
      TextView tvReport = ViewBindings.findChildViewById(rootView, id);
      if (tvReport == null) {
        break missingId;
      }

      id = R.id.tv_traveled;
      TextView tvTraveled = ViewBindings.findChildViewById(rootView, id);
      if (tvTraveled == null) {
        break missingId;
      }

      // Casts the root to RelativeLayout. A layout whose root element has another type fails here
      // with ClassCastException, even though every lookup succeeded.
      return new ActivityReportsBinding((RelativeLayout) rootView, collectionView, collectionView2,
          binding_contentLayout, etConstructionEffect, etIllustrate, etModel, etName, etNumber,
          etStore, etTraveled, ivBack, radioButton1, radioButton2, radioButton3, radioGroup,
          tvConstructionEffect, tvKil, tvMuc, tvPicTip, tvPicTip2, tvReport, tvTraveled);
    }
    // getResourceName returns the package:id/name form, so the message names the missing view
    // rather than giving a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
