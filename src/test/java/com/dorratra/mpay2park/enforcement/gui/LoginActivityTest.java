package com.dorratra.mpay2park.enforcement.gui;

import static org.junit.Assert.assertNotNull;

import com.dorratra.mpay2park.enforcement.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void startsWithItsFields() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.login_edtx));
    }
}
