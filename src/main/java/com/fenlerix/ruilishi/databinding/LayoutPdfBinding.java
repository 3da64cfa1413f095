/*
 * Binds the views of the layout_pdf resource to typed fields so callers can reach them without
 * their own id lookups. A caller either inflates the layout through one of the two inflate methods
 * or passes an existing view to bind. Both routes end in bind, which looks up all 26 children by
 * id and only then builds the object through the private constructor. The first child that cannot
 * be found stops the lookups, and bind throws a NullPointerException naming that child's resource
 * id, so a successfully returned binding never holds a null view.
 */
package com.fenlerix.ruilishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenlerix.ruilishi.R;

/**
 * Immutable holder: every view reference is fixed at construction and none can be swapped
 * afterwards.
 */
public final class LayoutPdfBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, which narrows the ViewBinding root type to
     * ScrollView.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Each public field below holds the child that bind found under the id with the matching
     * spelling, for example tvTime from R.id.tv_time and PDFContentViewLl from
     * R.id.PDFContentView_ll.
     */
    @NonNull
    public final LinearLayout PDFContentViewLl;

    @NonNull
    public final ImageView imageView1;

    @NonNull
    public final ImageView imageView12;

    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final ImageView imageView22;

    @NonNull
    public final ImageView imageView3;

    @NonNull
    public final ImageView imageView32;

    @NonNull
    public final RadioButton radioButton11;

    @NonNull
    public final RadioButton radioButton21;

    @NonNull
    public final RadioButton radioButton31;

    @NonNull
    public final TextView textView1;

    @NonNull
    public final TextView textView111;

    @NonNull
    public final TextView textView2;

    @NonNull
    public final TextView textView222;

    @NonNull
    public final TextView textView3;

    @NonNull
    public final TextView textView4;

    @NonNull
    public final TextView tvName1;

    @NonNull
    public final TextView tvName2;

    @NonNull
    public final TextView tvName21;

    @NonNull
    public final TextView tvName22;

    @NonNull
    public final TextView tvName23;

    @NonNull
    public final TextView tvName3;

    @NonNull
    public final TextView tvPdfIllustrate;

    @NonNull
    public final TextView tvShigong;

    @NonNull
    public final TextView tvStore2;

    @NonNull
    public final TextView tvTime;

    /**
     * Private so that bind is the only way to create an instance, which guarantees every argument
     * has already passed its null check.
     */
    private LayoutPdfBinding(
        @NonNull ScrollView rootView,
        @NonNull LinearLayout PDFContentViewLl,
        @NonNull ImageView imageView1,
        @NonNull ImageView imageView12,
        @NonNull ImageView imageView2,
        @NonNull ImageView imageView22,
        @NonNull ImageView imageView3,
        @NonNull ImageView imageView32,
        @NonNull RadioButton radioButton11,
        @NonNull RadioButton radioButton21,
        @NonNull RadioButton radioButton31,
        @NonNull TextView textView1,
        @NonNull TextView textView111,
        @NonNull TextView textView2,
        @NonNull TextView textView222,
        @NonNull TextView textView3,
        @NonNull TextView textView4,
        @NonNull TextView tvName1,
        @NonNull TextView tvName2,
        @NonNull TextView tvName21,
        @NonNull TextView tvName22,
        @NonNull TextView tvName23,
        @NonNull TextView tvName3,
        @NonNull TextView tvPdfIllustrate,
        @NonNull TextView tvShigong,
        @NonNull TextView tvStore2,
        @NonNull TextView tvTime
    ) {
        // Many parameters share the TextView or ImageView type, so the argument order in bind must
        // follow this parameter order exactly; two swapped TextViews would still compile but would
        // bind the wrong views.
        this.rootView = rootView;
        this.PDFContentViewLl = PDFContentViewLl;
        this.imageView1 = imageView1;
        this.imageView12 = imageView12;
        this.imageView2 = imageView2;
        this.imageView22 = imageView22;
        this.imageView3 = imageView3;
        this.imageView32 = imageView32;
        this.radioButton11 = radioButton11;
        this.radioButton21 = radioButton21;
        this.radioButton31 = radioButton31;
        this.textView1 = textView1;
        this.textView111 = textView111;
        this.textView2 = textView2;
        this.textView222 = textView222;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.tvName1 = tvName1;
        this.tvName2 = tvName2;
        this.tvName21 = tvName21;
        this.tvName22 = tvName22;
        this.tvName23 = tvName23;
        this.tvName3 = tvName3;
        this.tvPdfIllustrate = tvPdfIllustrate;
        this.tvShigong = tvShigong;
        this.tvStore2 = tvStore2;
        this.tvTime = tvTime;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        // Returns the same view that was passed to bind, cast to ScrollView.
        return rootView;
    }

    @NonNull
    public static LayoutPdfBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent, so the inflated root gets no layout params derived from a parent
        // and is not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutPdfBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToRoot set to false even when attaching, so that the root view
        // itself comes back rather than the parent; a non-null parent still lets the inflater
        // build layout params for the root. Passing attachToParent as true requires a non-null
        // parent, because addView is then called on it.
        View root = inflater.inflate(R.layout.layout_pdf, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after any attach, so a missing child is reported only after the root is
        // already in the parent.
        return bind(root);
    }

    @NonNull
    public static LayoutPdfBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out of the block with its id set.
        int id;
        // Labeled block: each step assigns id before its lookup, so a break leaves id holding the
        // first id that failed. When several children are missing, only the earliest one in this
        // order is reported. findChildViewById searches the descendants of rootView.
        missingId: {
            id = R.id.PDFContentView_ll;
            LinearLayout PDFContentViewLl = ViewBindings.findChildViewById(rootView, id);
            if (PDFContentViewLl == null) {
                break missingId;
            }

            id = R.id.imageView1;
            ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
            if (imageView1 == null) {
                break missingId;
            }

            id = R.id.imageView12;
            ImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
            if (imageView12 == null) {
                break missingId;
            }

            id = R.id.imageView2;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
            if (imageView2 == null) {
                break missingId;
            }

            id = R.id.imageView22;
            ImageView imageView22 = ViewBindings.findChildViewById(rootView, id);
            if (imageView22 == null) {
                break missingId;
            }

            id = R.id.imageView3;
            ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
            if (imageView3 == null) {
                break missingId;
            }

            id = R.id.imageView32;
            ImageView imageView32 = ViewBindings.findChildViewById(rootView, id);
            if (imageView32 == null) {
                break missingId;
            }

            id = R.id.radioButton11;
            RadioButton radioButton11 = ViewBindings.findChildViewById(rootView, id);
            if (radioButton11 == null) {
                break missingId;
            }

            id = R.id.radioButton21;
            RadioButton radioButton21 = ViewBindings.findChildViewById(rootView, id);
            if (radioButton21 == null) {
                break missingId;
            }

            id = R.id.radioButton31;
            RadioButton radioButton31 = ViewBindings.findChildViewById(rootView, id);
            if (radioButton31 == null) {
                break missingId;
            }

            id = R.id.textView1;
            TextView textView1 = ViewBindings.findChildViewById(rootView, id);
            if (textView1 == null) {
                break missingId;
            }

            id = R.id.textView111;
            TextView textView111 = ViewBindings.findChildViewById(rootView, id);
            if (textView111 == null) {
                break missingId;
            }

            id = R.id.textView2;
            TextView textView2 = ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }

            id = R.id.textView222;
            TextView textView222 = ViewBindings.findChildViewById(rootView, id);
            if (textView222 == null) {
                break missingId;
            }

            id = R.id.textView3;
            TextView textView3 = ViewBindings.findChildViewById(rootView, id);
            if (textView3 == null) {
                break missingId;
            }

            id = R.id.textView4;
            TextView textView4 = ViewBindings.findChildViewById(rootView, id);
            if (textView4 == null) {
                break missingId;
            }

            id = R.id.tv_name1;
            TextView tvName1 = ViewBindings.findChildViewById(rootView, id);
            if (tvName1 == null) {
                break missingId;
            }

            id = R.id.tv_name2;
            TextView tvName2 = ViewBindings.findChildViewById(rootView, id);
            if (tvName2 == null) {
                break missingId;
            }

            id = R.id.tv_name21;
            TextView tvName21 = ViewBindings.findChildViewById(rootView, id);
            if (tvName21 == null) {
                break missingId;
            }

            id = R.id.tv_name22;
            TextView tvName22 = ViewBindings.findChildViewById(rootView, id);
            if (tvName22 == null) {
                break missingId;
            }

            id = R.id.tv_name23;
            TextView tvName23 = ViewBindings.findChildViewById(rootView, id);
            if (tvName23 == null) {
                break missingId;
            }

            id = R.id.tv_name3;
            TextView tvName3 = ViewBindings.findChildViewById(rootView, id);
            if (tvName3 == null) {
                break missingId;
            }

            id = R.id.tv_pdf_illustrate;
            TextView tvPdfIllustrate = ViewBindings.findChildViewById(rootView, id);
            if (tvPdfIllustrate == null) {
                break missingId;
            }

            id = R.id.tv_shigong;
            TextView tvShigong = ViewBindings.findChildViewById(rootView, id);
            if (tvShigong == null) {
                break missingId;
            }

            id = R.id.tv_store2;
            TextView tvStore2 = ViewBindings.findChildViewById(rootView, id);
            if (tvStore2 == null) {
                break missingId;
            }

            id = R.id.tv_time;
            TextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            // Reached only when all 26 lookups succeeded. The cast assumes the bound view is a
            // ScrollView; a root of any other type makes bind throw ClassCastException here.
            return new LayoutPdfBinding((ScrollView) rootView, PDFContentViewLl, imageView1, imageView12,
                    imageView2, imageView22, imageView3, imageView32, radioButton11, radioButton21,
                    radioButton31, textView1, textView111, textView2, textView222, textView3, textView4,
                    tvName1, tvName2, tvName21, tvName22, tvName23, tvName3, tvPdfIllustrate, tvShigong,
                    tvStore2, tvTime);
        }
        // getResourceName turns the int id into package:type/entry text, so a missing tv_time is
        // reported as "Missing required view with ID: com.fenlerix.ruilishi:id/tv_time".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
