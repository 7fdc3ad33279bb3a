package com.example.fireapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchWiresBothListsAndTheActionBar() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(((RecyclerView) activity.findViewById(R.id.rcy1)).getAdapter() instanceof FireNumAdapter);
        assertTrue(((RecyclerView) activity.findViewById(R.id.rcy2)).getAdapter() instanceof FireNumAdapter);
        assertNotNull(activity.getSupportActionBar());
    }
}
