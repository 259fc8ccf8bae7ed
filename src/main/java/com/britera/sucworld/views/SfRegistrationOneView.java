/*
 * Asks whether the user is interested and routes the answer: the yes button opens
 * SfRegistrationTwoView, and the no button returns to HomeScreenView. setupButtons attaches both
 * handlers once the layout is set in onCreate.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SfRegistrationOneView extends android.support.v7.app.AppCompatActivity {


    private void goToHomeScreen() {
        Intent intent = new Intent(this, HomeScreenView.class);
        // Passes true under the key LogoutCalled for HomeScreenView to read.
        intent.putExtra("LogoutCalled", true);
        // NEW_TASK together with CLEAR_TASK empties the current task, so the home screen starts
        // alone and back cannot return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void goToRegistrationTwo() {
        Intent intent = new Intent(this, SfRegistrationTwoView.class);
        // Scene transition animations exist from Lollipop (API 21) on; older versions start the
        // next screen without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, ActivityOptions
                    .makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivity(intent);
        }
    }

    private void setupButtons() {

        // Both handlers only navigate, and this screen stays open underneath when going on to step
        // two.
        findViewById(R.id.yes_am_interested_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToRegistrationTwo();
            }
        });
        findViewById(R.id.not_interested_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToHomeScreen();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sf_registration_one_view);
        DebugLog.logInfo("Activity", "SfRegistrationOneView");
        setupButtons();
    }
}
