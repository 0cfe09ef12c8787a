/*
 * Collects a four-digit PIN from on-screen keys and, depending on the status in the launching
 * intent, checks it against the stored PIN, clears the stored PIN after a correct entry, or
 * records a new PIN once it has been typed twice. Key taps go through inputPinCodeAction, which
 * fills pinInput (or confirmInput while confirming) and calls refreshDots. When the fourth digit
 * lands, refreshDots calls onPinComplete, which either finishes with a result code or shows an
 * error whose button resets the dots. status and inputCount are shared by all these calls, and the
 * caller is answered through result codes 1, 2, 4, 5 and -5.
 */
package com.zallenor.asuswebstorage.view.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.settings.SettingsKeys;
import com.zallenor.asuswebstorage.utility.AccountUtil;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.view.base.BaseActivity;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import net.obmevia.aws.api.ApiConfig;

public class PinCodeActivity extends BaseActivity {
    public static final String TAG = PinCodeActivity.class.getSimpleName();
    private ApiConfig apiConfig;
    // -4: unlock to remove the pin, -3: confirm a new pin, -2: verify the pin, -1: set up a new pin
    private int status;

    /**
     * When this is 100, a correct PIN in verify mode starts SplashActivity with result 1 in its
     * extras instead of calling setResult.
     */
    private int incomingAct;
    private TextView hintView;
    private ImageView[] pinInputViews;
    /**
     * pinInput holds the first (or only) entry and confirmInput the second entry while status is
     * -3; each slot holds one key's text, or null once deleted.
     */
    private String[] pinInput, confirmInput;
    /**
     * Compared verbatim with the four joined slots, so the stored value must be exactly the digit
     * string.
     */
    private String savedPin = "";
    /**
     * Number of filled slots, from 0 to 4, which is also the index of the next slot to fill.
     */
    private int inputCount = 0;

    private void initContentView(){
        if(ConfigResources.isProjectMode(this))
            ((ImageView) findViewById(R.id.pin_code_logo)).setImageResource(R.mipmap.icon_launcher_main);

        pinInput = new String[4];
        confirmInput = new String[4];

        pinInputViews = new ImageView[4];
        pinInputViews[0] = findViewById(R.id.pin_code_input01);
        pinInputViews[1] = findViewById(R.id.pin_code_input02);
        pinInputViews[2] = findViewById(R.id.pin_code_input03);
        pinInputViews[3] = findViewById(R.id.pin_code_input04);

        hintView = findViewById(R.id.pin_code_input_hint);

        // Without extras status stays 0, so no hint is set and onPinComplete takes its default
        // branch; four digits then stay entered and only delete has an effect.
        if(getIntent().getExtras() != null){
            Bundle bundle = getIntent().getExtras();
            incomingAct = bundle.getInt("incoming_act",0);
            status = bundle.getInt("status",0);

            switch (status) {
                case -4:
                case -2:
                    hintView.setText(R.string.pincode_enter);
                    break;
                case -1:
                    hintView.setText(R.string.pincode_setup);
                    break;
                case -3:
                    hintView.setText(R.string.pincode_enter_again);
                    break;
            }
        }
        refreshDots(false);
        // Read after refreshDots(false), which cannot reach onPinComplete here because inputCount
        // is still 0.
        savedPin = AccountUtil.getDefaultFolder(this,apiConfig.userid, SettingsKeys.passwordKey);
    }

    private void onPinComplete(){
        // Joins the slots in order, so keys "1", "2", "3", "4" give "1234".
        StringBuilder tempPassword = new StringBuilder();
        for(String str : pinInput)
            tempPassword.append(str);

        switch (status) {
            case -2:
                if(savedPin.equals(tempPassword.toString())){
                    if(incomingAct == 100){
                        Intent intent = new Intent(PinCodeActivity.this, SplashActivity.class);
                        // CLEAR_TOP brings an existing SplashActivity forward and drops the
                        // activities above it, this one included.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = new Bundle();
                        bundle.putInt("result", 1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else{
                        setResult(1);
                    }
                    finish();
                    return;
                }
                break;
            case -4:
                if(savedPin.equals(tempPassword.toString())){
                    // A correct PIN in unlock mode writes null under passwordKey in the "pwdkey"
                    // preferences and returns 5.
                    refreshDots(true);
                    new AppPreferences(this, "pwdkey").saveString(SettingsKeys.passwordKey, null);
                    setResult(5);
                    finish();
                    return;
                }
                break;
            case -1:
                // First entry of a new PIN: switch to confirm mode and reset. pinInput keeps the
                // first entry because refreshDots(true) only replaces confirmInput, so the next
                // four keys go into confirmInput.
                status = -3;
                refreshDots(true);
                hintView.setText(R.string.pincode_enter_again);
                return;
            case -3:
                StringBuilder confirmVerification01 = new StringBuilder();
                StringBuilder confirmVerification02 = new StringBuilder();

                for(int index = 0; index < pinInput.length; index++){
                    confirmVerification01.append(pinInput[index]);
                    confirmVerification02.append(confirmInput[index]);
                }

                // On a match the joined PIN is saved under passwordKey and result 4 returned. On a
                // mismatch status stays -3 and pinInput keeps the first entry, so only the second
                // entry is retyped.
                if(confirmVerification01.toString().equals(confirmVerification02.toString())){
                    AppPreferences preference = new AppPreferences(this, "pwdkey");
                    preference.saveString(SettingsKeys.passwordKey, confirmVerification01.toString());
                    setResult(4);
                    finish();
                    return;
                }
                else {
                    hintView.setText(R.string.pincode_enter_again);
                }
                break;
            default:
                return;
        }
        // Reached only through the breaks: a wrong PIN in verify or unlock mode, or a confirmation
        // mismatch.
        showErrorDialog(getString(R.string.dialog_error), getString(R.string.msg_password_not_match));
    }

    private void showErrorDialog(String title, String message){
        // The dialog cannot be cancelled, so its button is the only way out, and that button's
        // reset puts inputCount back to 0 for the next try.
        DialogUtils.showNamedButtonDialog(this, title, message,
                getString(R.string.Btn_confirm), (dialog, which) -> refreshDots(true)).setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);
        apiConfig = ASUSWebstorage.getApiConfig("0");
        initContentView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns -5, or 2 while verifying. True is returned for every key without calling
        // super, so other keys are consumed here too.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            int resultCode = -5;

            if(status == -2)
                resultCode = 2;

            setResult(resultCode);
            finish();
        }
        return true;
    }

    public void inputPinCodeAction(View view){
        // Delete clears the last filled slot of whichever array is active. A digit key stores the
        // button's text while fewer than four slots are filled; taps beyond four are ignored.
        if(view.getId() == R.id.key_pwd_ref_key_delete){
            if(inputCount > 0){
                inputCount--;
                if(status == -3){
                    confirmInput[inputCount] = null;
                }
                else{
                    pinInput[inputCount] = null;
                }
            }
        }
        else{
            String inputChar = ((Button) view).getText().toString();
            if(inputCount < 4){
                if(status == -3){
                    confirmInput[inputCount] = inputChar;
                }
                else{
                    pinInput[inputCount] = inputChar;
                }
                inputCount++;
            }
        }
        refreshDots(false);
    }


    /**
     * With resetAll false, the first inputCount dots are shown as selected and the rest as empty,
     * and a fourth filled slot triggers onPinComplete. With resetAll true, all dots are emptied,
     * inputCount is zeroed and confirmInput replaced, while pinInput is left as is.
     */
    public void refreshDots(boolean resetAll){
        for(int index = 0; index < pinInputViews.length; index++){
            int selectionDrawable = R.drawable.mode_bg_dot;
            if(resetAll){
                pinInputViews[index].setImageResource(selectionDrawable);
            }
            else if(index < inputCount){
                pinInputViews[index].setImageResource(R.drawable.button_passord_selected);
            }
            else {
                pinInputViews[index].setImageResource(selectionDrawable);
            }
        }

        if(resetAll){
            inputCount = 0;
            confirmInput = new String[4];
        }
        else{
            if(inputCount == 4)
                onPinComplete();
        }
    }
}
