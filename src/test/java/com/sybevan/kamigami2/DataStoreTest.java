package com.sybevan.kamigami2;

import static org.junit.Assert.assertEquals;

import com.sybevan.kamigami2.app.KamigamiApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    @Test
    public void appStarts() {
        assertEquals("Kamigami", KamigamiApplication.getApp().getString(R.string.app_name));
    }
}
