/*
 * A Fragment base class. onCreateView asks the subclass for its binding, keeps it and returns its
 * root as the fragment's view. startActivity(Class, Bundle) builds an explicit intent from the
 * hosting activity.
 */
package com.fenlerix.ruilishi.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

/**
 * Fragment base that builds its view binding in onCreateView and opens activities with extras.
 */
public abstract class BindingBaseFragment<VB extends ViewBinding> extends Fragment {

    /**
     * Null until onCreateView has run.
     */
    private VB binding;

    protected abstract VB onCreateViewBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding is built with the fragment's container, and its root becomes the fragment's
        // view.
        binding = onCreateViewBinding(inflater, container);
        return binding.getRoot();
    }

    public VB getBinding() {
        return binding;
    }

    /**
     * Starts the activity with the bundle as its extras; a null bundle adds none.
     */
    public void startActivity(Class<?> clz, Bundle bundle) {
        // requireActivity throws IllegalStateException when the fragment is not attached, so call
        // this only while it is attached.
        Intent intent = new Intent(requireActivity(), clz);
        if (bundle != null) {
            // Copies every entry of the bundle into the intent's extras.
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
