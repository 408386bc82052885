/*
 * Base activity that picks the open and close page animations from one int extra,
 * EXTRA_TRANSITION_ANIM, and binds ButterKnife views once a layout is set. The extra is read from
 * the outgoing intent when a page is started and from the activity's own intent when it finishes,
 * so one value chooses both directions.
 */
package com.belvotia.base;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.belvotia.base.R;

import me.yokeyword.fragmentation.SupportActivity;

public class BaseActivity extends SupportActivity {
    public static final int NONE = 0;
    public static final int SLIDE = 1;
    public static final int SLIDE_UP = 2;
    public static final String EXTRA_TRANSITION_ANIM = "extra_transition_anim";

    public static final Companion Companion = new Companion();

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // overridePendingTransition only takes effect right after the start call. A missing or
        // unknown value falls to the default horizontal slide, and SLIDE_UP slides the new page up
        // while the old one stays still.
        switch (intent.getIntExtra(EXTRA_TRANSITION_ANIM, SLIDE)) {
            case NONE:
                overridePendingTransition(0, 0);
                break;
            case SLIDE_UP:
                overridePendingTransition(R.anim.slide_page_up, R.anim.no_anim);
                break;
            default:
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding after super.setContentView means the layout's views exist when ButterKnife looks
        // them up.
        ButterKnife.bind(this);
    }

    @Override
    public void finish() {
        super.finish();
        // A page opened with SLIDE_UP leaves with slide_page_down, the reverse of its entry.
        switch (getIntent().getIntExtra(EXTRA_TRANSITION_ANIM, SLIDE)) {
            case NONE:
                overridePendingTransition(0, 0);
                break;
            case SLIDE_UP:
                overridePendingTransition(0, R.anim.slide_page_down);
                break;
            default:
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
