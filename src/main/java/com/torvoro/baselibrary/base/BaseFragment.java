/*
 * Base fragment that inflates the subclass's layoutId as its root view, calls onInit once the view
 * exists and setListener when the host activity is created. findView looks up ids in that root
 * view and returns null before it has been inflated.
 */
package com.torvoro.baselibrary.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(layoutId(), container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListener();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView has stored rootView, so findView already works inside onInit;
        // setListener comes later, in onActivityCreated.
        onInit();
    }

    public abstract int layoutId();

    public abstract void onInit();

    protected abstract void setListener();

    public <V extends View> V findView(@IdRes int resId) {
        if (rootView != null) {
            return rootView.findViewById(resId);
        } else {
            return null;
        }
    }
}
