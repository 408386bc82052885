/*
 * Generic host activity that shows one fragment whose class name arrives in the fragment_class
 * extra. On a fresh start it instantiates that class by reflection and hands it the whole intent
 * extras bundle as arguments. It then loads it as the root fragment in R.id.container. An empty
 * name or a class that is not a BaseFragment closes the activity instead.
 */
package com.belvotia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvotia.base.BaseActivity;
import com.belvotia.base.BaseFragment;
import com.belvotia.base.util.ReflectionFactory;
import com.belvotia.community.R;

import kotlin.jvm.internal.Intrinsics;

import me.yokeyword.fragmentation.ISupportFragment;

public final class ContainerActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_container_layout);
        String fragmentClass;

        // On recreation the fragment manager restores the fragment it already holds, so a new one
        // is created only on a fresh start; loading again would add a duplicate.
        if (savedInstanceState == null) {
            fragmentClass = null;
            Intent intent = this.getIntent();
            if (intent != null) {
                fragmentClass = intent.getStringExtra("fragment_class");
            }

            if (TextUtils.isEmpty(fragmentClass)) {
                this.finish();
            } else {
                if (fragmentClass == null)
                    Intrinsics.throwNpe();
                Object instance = ReflectionFactory.newInstance(fragmentClass);
                if (instance instanceof BaseFragment) {
                    BaseFragment fragment = (BaseFragment) instance;
                    Intent extrasIntent = this.getIntent();
                    Intrinsics.checkExpressionValueIsNotNull(extrasIntent, "intent");
                    // Every extra, including fragment_class itself, becomes the fragment's
                    // arguments.
                    fragment.setArguments(extrasIntent.getExtras());
                    this.loadRootFragment(R.id.container, (ISupportFragment) instance);
                } else {
                    this.finish();
                }
            }
        }
    }
}
