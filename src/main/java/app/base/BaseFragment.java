/*
 * Makes each fragment's view from the binding its subclass returns in inflateBinding and keeps it
 * in binding, which is only set from onCreateView onward.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

/**
 * Fragment 基类：onCreateView 时由子类的 inflateBinding 生成绑定，根视图即页面。
 */
public abstract class BaseFragment<B extends ViewBinding> extends Fragment {

    public B binding;

    public abstract ViewBinding inflateBinding();

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unchecked cast: inflateBinding must return an instance of B, or the mismatch surfaces
        // later where binding is used.
        binding = (B) inflateBinding();
        return binding.getRoot();
    }
}
