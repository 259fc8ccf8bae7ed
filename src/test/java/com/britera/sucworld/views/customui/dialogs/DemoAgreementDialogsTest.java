package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.HomeScreenView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A school admin's first login walks through three signed agreements before the home screen:
 * SaDemoScreenOneDialogFragment, SaDemoScreenTwoDialogFragment, SaDemoScreenThreeDialogFragment, SaDemoScreenFourDialogFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoAgreementDialogsTest {

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private DialogFragment page(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) host.getFragmentManager().findFragmentByTag(tag);
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Its buttons are Butterknife's, which take one click per turn of the main looper. */
    private static void next(DialogFragment page) {
        page.getDialog().findViewById(R.id.next_btn_field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks the page's agreement, signs it as the signature pad hands back, and goes on. */
    private void agreeAndSign(DialogFragment page) {
        page.getDialog().findViewById(R.id.no_cash_policy_checkbox_field).performClick();
        ((LoadListener) page).onResult(new byte[]{1, 2, 3});
        next(page);
    }

    @Test
    public void eachAgreementMustBeAcceptedAndSignedThenTheHomeScreenOpens() {
        LoginUser admin = new Gson().fromJson("{\"RoleID\":\"3\"}", LoginUser.class);
        // As LoginPasswordView.showDemoScreen opens it for a school admin not shown the demo yet.
        SaDemoScreenOneDialogFragment.newInstance(admin).show(host.getFragmentManager(), "Demo Screen One");
        DialogFragment one = page("Demo Screen One");

        next(one);
        assertEquals("In order to use our services, you must agree to our No Cash Policy.", message());
        one.getDialog().findViewById(R.id.no_cash_policy_checkbox_field).performClick();
        next(one);
        assertEquals(host.getString(R.string.signature_error), message());
        ((LoadListener) one).onResult(new byte[]{1, 2, 3});
        next(one);

        agreeAndSign(page("Demo Screen Two"));
        agreeAndSign(page("Demo Screen Three"));
        page("Demo Screen Four").getDialog().findViewById(R.id.finish_btn_field).performClick();

        assertEquals(HomeScreenView.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.isFinishing());
        assertEquals(Boolean.TRUE, ObjectCache.loadObject("cache_demo_screen_type", host));
    }
}
