/*
 * Stand-in for Fragmentation (me.yokeyword.fragmentation, not served by Maven Central): only the
 * members this app calls, on AndroidX fragments.
 */
package me.yokeyword.fragmentation;

import android.os.Bundle;

public interface ISupportFragment {
    int RESULT_OK = -1;

    void onFragmentResult(int requestCode, int resultCode, Bundle data);

    boolean onBackPressedSupport();
}
