package com.pelrelio.parent.register;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.pelrelio.Stage;
import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.register.SplashPhoneKid;
import com.pelrelio.sync.AuthSession;
import com.pelrelio.sync.SyncMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void returningParent() throws Exception {
        String email = Stage.email(), dev = Stage.deviceId();
        String uid = Stage.parent(email, "1234");
        Stage.pairedDevice(uid, dev, "Ana");
        PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        prefs.setAccountName(email);
        prefs.setPin("1234");
        SyncMode mode = new SyncMode(RuntimeEnvironment.getApplication());
        mode.addDevice(dev, "");
        mode.selectDevice(dev);
        ActivityController<SplashPhoneKid> c = Robolectric.buildActivity(SplashPhoneKid.class).setup();
        SplashPhoneKid a = c.get();
        Stage.idle();
        System.out.println("page " + ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.pager)).getCurrentItem() + " op " + a.state.operation);
        EditText pin = a.findViewById(R.id.nuevoRegistro);
        pin.setText("1234");
        Button b = a.findViewById(R.id.btnStart);
        b.performClick();
        Stage.idle();
        System.out.println("logged " + AuthSession.isLoggedIn() + " next " + shadowOf(a).getNextStartedActivity());
    }
}
