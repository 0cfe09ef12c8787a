/*
 * Final registration step: shows the email received from the previous pages, lets the user opt
 * into the two EDM checkboxes and, on the register button, starts a RegisterTask with all
 * collected values. The extras userCountryCode, userBirthday, userName and password are read in
 * onCreate before initViews, which needs email to fill its text view.
 */
package com.zallenor.asuswebstorage.view.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.task.RegisterTask;

public class RegisterPage3Activity extends AppCompatActivity implements View.OnClickListener {

    private TextView emailText;
    private CheckBox brireRiaEdmCheck, asusEdmCheck;
    private Button registerButton;
    RegisterTask registerTask;
    String countryCode = null, birthday = null, email = null, password = null;
    boolean brireRiaEdm = false, asusEdm = false;

    private void initViews() {
        setContentView(R.layout.activity_new_register_page3);
        emailText = findViewById(R.id.tv_email_address);
        brireRiaEdmCheck = findViewById(R.id.checkbox_brireria_edm);
        asusEdmCheck = findViewById(R.id.checkbox_asus_edm);
        registerButton = findViewById(R.id.btn_register);

        emailText.setText(email);
        registerButton.setOnClickListener(this);
    }

    private void submitRegistration(){
        // Checkbox states are read at tap time, and each tap builds and starts a new RegisterTask,
        // passing null for both executeOn arguments.
        brireRiaEdm = brireRiaEdmCheck.isChecked();
        asusEdm = asusEdmCheck.isChecked();
        registerTask = new RegisterTask(this, email, password, countryCode, birthday, brireRiaEdm, asusEdm);
        registerTask.executeOn(null, null);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == registerButton.getId())
            submitRegistration();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        countryCode = intent.getStringExtra("userCountryCode");
        birthday = intent.getStringExtra("userBirthday");
        email = intent.getStringExtra("userName");
        password = intent.getStringExtra("password");
        initViews();
    }
}
