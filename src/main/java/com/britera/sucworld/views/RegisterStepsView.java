/*
 * Shows a single next button that opens a three-button dialog of registration choices, then starts
 * the screen matching the choice. The dialog reports back through onResult with this activity as
 * its LoadListener, and only the two option keys lead to another screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;

public class RegisterStepsView extends Activity implements LoadListener
{
    private NamedValue payOnlineOption;
    private NamedValue newRegistrationOption;

    private void initViews()
    {
        // The first strings here are the same ones onResult matches, so the two places must stay
        // in step.
        payOnlineOption = new NamedValue("PAY ONLINE", this.getString(R.string.pay_online));
        newRegistrationOption = new NamedValue("NEW REGISTRATIONS", this.getString(R.string.new_registrations));

        View next = this.findViewById(R.id.next_btn_field);
        next.setOnClickListener((View view)->
        {
            showRegistrationOptions();
        });
    }

    private void openNewRegistration()
    {
        Intent intent = new Intent(this, RegisterNewSchoolFromLoginView.class);
        startActivity(intent);
    }

    private void showRegistrationOptions()
    {
        // The dialog takes three options; the third is built empty here.
        NamedValue emptyOption = new NamedValue();
        emptyOption.setKey("");
        emptyOption.setValue("");

        DialogUtils.showCustomButtonsDialog(this, payOnlineOption, newRegistrationOption, emptyOption, this);
    }

    private void openPayOnline()
    {
        Intent intent = new Intent(this, SaPaymentOnlineOneView.class);
        startActivity(intent);
    }

    @Override
    public void onOkClicked() {

    }

    @Override
    public void onResult(Object result)
    {
        if (result == null)
        {
            return;
        }

        if(result instanceof String)
        {
            String option = (String) result;
            // Matching ignores case; any other string, and any result that is not a String, is
            // ignored and the screen stays as it is.
            if(option.equalsIgnoreCase("PAY ONLINE"))
            {
                openPayOnline();
            }
            else if(option.equalsIgnoreCase("NEW REGISTRATIONS"))
            {
                openNewRegistration();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_steps_view);

        DebugLog.logInfo("Activity", "RegisterStepsView");

        this.initViews();
    }
}
