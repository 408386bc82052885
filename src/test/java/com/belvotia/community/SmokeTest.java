package com.belvotia.community;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.belvotia.base.util.KeyValueStore;
import com.belvotia.base.util.TwoButtonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmokeTest {
    @Test
    public void resources() {
        Application app = RuntimeEnvironment.getApplication();
        KeyValueStore.init(app);
        assertEquals("Just now", app.getString(R.string.just_now));
        androidx.appcompat.app.AppCompatActivity a = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        a.setTheme(R.style.AppTheme);
        TwoButtonDialog d = new TwoButtonDialog(a).setMessage("hi");
        d.show();
        assertEquals("hi", d.messageView.getText().toString());
    }
}
