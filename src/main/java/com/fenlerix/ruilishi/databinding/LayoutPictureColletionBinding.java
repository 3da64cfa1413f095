/*
 * Binds the layout_picture_colletion resource, a RelativeLayout root holding one RecyclerView, to
 * a typed holder. The inflate overloads and bind follow the same path as the other bindings:
 * inflate without attaching, optionally add the view to the parent, then look up rv_images, and
 * throw a NullPointerException with its resource name if that view is absent.
 */
package com.fenlerix.ruilishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenlerix.ruilishi.R;

public final class LayoutPictureColletionBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RecyclerView rvImages;

    /**
     * Private, so only bind creates instances and rvImages is known to be non-null.
     */
    private LayoutPictureColletionBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView rvImages) {
        this.rootView = rootView;
        this.rvImages = rvImages;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutPictureColletionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutPictureColletionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the root view itself is returned; attachToParent true needs a
        // non-null parent for addView.
        View root = inflater.inflate(R.layout.layout_picture_colletion, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutPictureColletionBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out of the block with its id set.
        int id;
        missingId: {
            id = R.id.rv_images;
            RecyclerView rvImages = ViewBindings.findChildViewById(rootView, id);
            if (rvImages == null) {
                break missingId;
            }

            // The cast requires the bound view to be a RelativeLayout, otherwise bind throws
            // ClassCastException.
            return new LayoutPictureColletionBinding((RelativeLayout) rootView, rvImages);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
