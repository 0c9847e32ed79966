/*
 * Recovers the stored PIN by asking for the mail address saved under "mailid" in the "save"
 * preferences. On OK, a match shows the "enterpassword" value in a long toast, sets
 * VoiceLockScreenActivity.pinRecovered to "Yes", returns RESULT_OK with a "dialog" extra of "no",
 * and finishes. A mismatch shows an error toast and leaves the form open. Cancel just finishes.
 */
package com.telletor.voicelockscreen.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telletor.voicelockscreen.R;
import com.telletor.voicelockscreen.activities.LockScreenActivities.VoiceLockScreenActivity;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.buttonokinbroadcastrecivers) {
            EditText enterMailTextView = (EditText) findViewById(R.id.editTextEntermailInForgotPAssword);
            SharedPreferences preferences=getSharedPreferences("save", Context.MODE_PRIVATE);
            String originalPassword= preferences.getString("enterpassword", "No");
            String originalMail= preferences.getString("mailid", "No");
            // The comparison is an exact, case-sensitive string match against the saved address.
            if (enterMailTextView.getText().toString().equals(originalMail)) {
                Toast.makeText(this, getResources().getString(R.string.u_r_password_is) + originalPassword, Toast.LENGTH_LONG).show();
                VoiceLockScreenActivity.pinRecovered="Yes";
                Intent intent = new Intent();
                intent.putExtra("dialog", "no");
                setResult(RESULT_OK, intent);
                ForgotPasswordActivity.this.finish();

            } else {
                Toast.makeText(this, getResources().getString(R.string.Wrong_mail_enter_corect_one), Toast.LENGTH_LONG).show();
            }
        }
        // Checked independently of the OK id; a given click matches at most one of the two
        // buttons.
        if(v.getId()==R.id.buttoncancelinbroadcastrecivers)
        {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgotpassword);
        Button cancelButton = (Button) findViewById(R.id.buttoncancelinbroadcastrecivers);
        Button okButton = (Button) findViewById(R.id.buttonokinbroadcastrecivers);
        // Both buttons route to this activity's onClick, which tells them apart by view id.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }
}
