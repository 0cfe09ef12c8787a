/*
 * Runs the first registration step: the user picks a country and a birth date, and the code checks
 * the age against that country's age limit before opening RegisterPage2Activity with the country
 * code and the birthday. onCreate wires the buttons, sets the date to today and starts a
 * background thread that fetches the country list. That thread reports back to the main-thread
 * handler with 101 or 102. Only after 101 does populateCountries fill the names, preselect the
 * device's country and enable the next button, so goNextStep cannot run before countryList is
 * filled. A broadcast with action "com.RegisterPageActivity" closes the activity, and the back key
 * returns to IntroActivity.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.view.IntroActivity;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.CountryInfo;
import net.obmevia.aws.api.entity.GetCountryInfoListResponse;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetCountryInfoListHelper;

public class RegisterPage1Activity extends AppCompatActivity implements View.OnClickListener {
    private ApiConfig apiConfig;
    private Button nextButton, countryButton, birthdayButton;
    private Calendar calendar;
    // Country List
    private List<CountryInfo> countryList = null;
    /**
     * Runs parallel to countryList: entry i here is the display name of entry i there, so a
     * dialog's "which" indexes both.
     */
    private ArrayList<String> countryNames = null;
    private String countryCode = null;
    private String birthday = null;

    /**
     * Stays 0 when no country matches the device, so the first entry is the default.
     */
    private int selectedCountryIndex = 0;
    /**
     * selectedMonth is 1 to 12, while todayMonth keeps Calendar's 0-based month because it feeds
     * the date picker directly.
     */
    private int selectedYear = 0, selectedMonth = 0, selectedDay = 0,
            todayYear = 0, todayMonth = 0, todayDay = 0;


    /**
     * The next button starts disabled with the dark background and is only enabled by
     * populateCountries.
     */
    private void initContentView() {
        nextButton = findViewById(R.id.btn_next_step);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);
        nextButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_login_dark));

        countryButton = findViewById(R.id.btn_country_selector);
        countryButton.setOnClickListener(this);

        birthdayButton = findViewById(R.id.btn_birthday_selector);
        birthdayButton.setOnClickListener(this);
    }

    /**
     * Returns -1 for a birth date after now, otherwise whole years. For a birth date 14 calendar
     * years back whose day of year is still ahead, the year difference 14 drops to 13.
     */
    private int _calage(int birthyear, int birthmonth, int birthday) {
        //目前時間
        Calendar now = Calendar.getInstance();
        //生日日期
        Calendar birthdate = Calendar.getInstance();
        // a birth date in the future is invalid
        birthdate.set(birthyear, birthmonth-1, birthday);
        // The birth date takes its time of day from its own getInstance call, so only the date
        // fields come from the arguments.
        if(birthdate.getTimeInMillis() > now.getTimeInMillis())
            return -1;


        //計算年差,未加判斷是否已過生日
        int age = now.get(Calendar.YEAR) - birthdate.get(Calendar.YEAR);
        //未到生日的狀況下,要減一歲
        if (now.get(Calendar.DAY_OF_YEAR) < birthdate.get(Calendar.DAY_OF_YEAR) && age > 0)
            age--;
        return age;
    }

    /**
     * The limit arrives as a string and is parsed here, so a non-numeric value makes parseInt
     * throw.
     */
    private void goNextStep() {
        // 取限制年齡
        int ageLimit = Integer.parseInt(countryList.get(selectedCountryIndex).getCountryAgeLimit());
        // 取選定年齡
        int age = _calage(selectedYear, selectedMonth, selectedDay);

        // -1 means a future birth date: the dialog has only a back button with no listener, so the
        // user stays on this page.
        if (age == -1) {
            DialogUtils.showNamedButtonDialog(this,null,getString(R.string.dialog_error),
                    getString(R.string.btn_back), null);
        }
        else if (age < ageLimit) {
            // Too young: the dialog's button closes this activity through closeAfterAgeDialog.
            DialogUtils.showNamedButtonDialog(this,null,getString(R.string.age_requirement),
                    getString(R.string.btn_back), (dialog, which) -> closeAfterAgeDialog(dialog, which));
        }
        else {
            Intent intent = new Intent();
            intent.setClass(this,RegisterPage2Activity.class);
            // Page 2 reads these extra names; birthday is the "yyyy/MM/dd" text also shown on the
            // button.
            intent.putExtra("userCountryCode", countryCode);
            intent.putExtra("userBirthday", birthday);
            startActivity(intent);
        }
    }



    /**
     * Must run after initContentView because it writes to birthdayButton. For January 5,
     * Calendar.MONTH is 0, so selectedMonth becomes 1 and the text ends in "/01/05".
     */
    private void initDefaultDate(){
        countryNames = new ArrayList<>();
        calendar = Calendar.getInstance();
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH);
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        selectedYear = todayYear;
        selectedMonth = todayMonth + 1;
        selectedDay = todayDay;
        birthday = (selectedYear) + "/" +
                String.format("%02d", selectedMonth) + "/" +
                String.format("%02d", selectedDay);
        birthdayButton.setText(birthday);

        // The server call runs off the main thread, and its outcome returns only through handler
        // messages.
        new Thread(this::loadCountryList).start();
    }

    private void closeAfterAgeDialog(DialogInterface dialog, int which){
        finish();
    }


    // get the country list from server
    private void loadCountryList() {
        BaseHelper apiHelper = new GetCountryInfoListHelper();
        try {
            GetCountryInfoListResponse response = (GetCountryInfoListResponse) apiHelper.process(apiConfig);
            int status = response.getStatus();
            // Assigned before the status check, so countryList can be set even when 102 is sent
            // later.
            countryList = response.getCountryInfoList();

            if (status == 0) {// get the country list successfully
                // To add the GetCountryInfoList into Combox
                Message msg = handler.obtainMessage();
                msg.what = 101;
                msg.sendToTarget();
                // Returning here keeps the 102 fallback below from also being sent.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // no list (an error or a nonzero status)
        handler.sendEmptyMessage(102);
    }

    // Handles the message sent once the country list is loaded
    private Handler handler = new Handler(msg -> {
            // The handler is built while the activity is constructed, so it runs on the main
            // thread and may touch views and dialogs.
            switch (msg.what) {
                // read the country list from server successfully.
                case 101:
                    populateCountries();
                    break;
                // the list could not be read: say so and go back to the intro, as the back key does
                case 102:
                    // Its button opens IntroActivity and finishes this page.
                    DialogUtils.showNamedButtonDialog(this, getString(R.string.dialog_error), getString(R.string.dialog_na_server),
                            getString(R.string.btn_back), (dialog, which) -> {
                                startActivity(new Intent(this, IntroActivity.class));
                                finish();
                            });
                    break;
            }
            return false;
    });

    /**
     * Lets later registration pages close this one by broadcasting the action. It is registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.RegisterPageActivity".equals(intent.getAction())) {
                finish();
            }
        }
    };

    private void onCountrySelected(DialogInterface dialog, int which){
        // which is the tapped position in countryArray, which was built from countryNames in the
        // same order.
        countryButton.setText(countryNames.get(which));
        selectedCountryIndex = which;
        countryCode = countryList.get(which).getCountryCode2();
    }

    private void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
        selectedYear = year;
        // The picker's month is 0-based, so January (0) is stored as 1.
        selectedMonth = monthOfYear + 1;
        selectedDay = dayOfMonth;
        birthday = (selectedYear) + "/" +
                    String.format("%02d", selectedMonth) + "/" +
                    String.format("%02d", selectedDay);
        birthdayButton.setText(birthday);
    }

    private void showCountryPicker(){
        String[] countryArray = countryNames.toArray(new String[0]);
        DialogUtils.showListDialog(this, null, countryArray, (dialog, which) -> onCountrySelected(dialog, which));
    }


    private void showDatePicker(){
        // The picker always opens at today rather than at the last chosen date.
        DatePickerDialog dpd = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,(view, year, monthOfYear, dayOfMonth)
                -> onDateSet(view, year, monthOfYear, dayOfMonth), todayYear, todayMonth, todayDay);
        // Capping at the current time keeps future dates out of the picker.
        dpd.getDatePicker().setMaxDate(new Date().getTime());
        dpd.show();
    }

    /**
     * Matches countries by display name in the default locale against the device locale's country
     * name. If several entries match, the last one wins.
     */
    private void populateCountries() {
        Locale currentLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = getResources().getConfiguration().getLocales().get(0);
        } else {
            currentLocale = getResources().getConfiguration().locale;
        }

        for (int i = 0; i < countryList.size(); i++) {
            CountryInfo countrylist = countryList.get(i);
            Locale locale = new Locale("", countrylist.getCountryCode2());
            countryNames.add(locale.getDisplayCountry());

            if(locale.getDisplayCountry().equals(
                    currentLocale.getDisplayCountry())) {
                selectedCountryIndex = i;
                countryCode = countryList.get(i).getCountryCode2();
            }
        }

        // a device country not in the list keeps the first one, as the button shows
        countryCode = countryList.get(selectedCountryIndex).getCountryCode2();
        countryButton.setText(countryNames.get(selectedCountryIndex));
        // This is the only place the next button is enabled and given the active background.
        nextButton.setEnabled(true);
        nextButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_login));
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id, so each of the three buttons reaches exactly one action.
        if(v.getId() == nextButton.getId())
            goNextStep();
        else if(v.getId() == countryButton.getId())
            showCountryPicker();
        else if(v.getId() == birthdayButton.getId())
            showDatePicker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register_page1);
        apiConfig = ASUSWebstorage.getApiConfig("0");
        // Views must exist before initDefaultDate sets the birthday text.
        initContentView();
        initDefaultDate();
        registerReceiver(finishReceiver, new IntentFilter("com.RegisterPageActivity"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes to IntroActivity with no transition animation instead of the previous
        // screen. Returning false after finish() skips the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            overridePendingTransition(0,0);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
