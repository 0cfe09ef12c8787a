/*
 * Shows a four-page intro carousel in a ViewPager that advances every 3 seconds and wraps from the
 * last page back to the first. initPages builds the pages, keeps the radio indicator in step
 * through onPageSelected and schedules the first auto-scroll on the handler; each run schedules
 * the next, and onDestroy removes the pending run. The login and register handlers start their
 * activities and finish this one, and Back sets ASUSWebstorage.startupState to -1 before
 * finishing.
 */
package com.zallenor.asuswebstorage.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.view.common.login.LoginActivity;
import com.zallenor.asuswebstorage.view.common.register.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity
        implements ViewPager.OnPageChangeListener {
    private List<View> pages;
    private ViewPager viewPager;
    private RadioGroup pageIndicator;
    private Button registerButton;
    private Button loginButton;
    private Handler handler = new Handler();
    /**
     * Moves one page forward, for example page 2 to 3, or page 3 back to 0; the page change itself
     * runs through runOnUiThread.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Index 3 is the last of the four pages added in initPages; changing the page
                    // count means changing this and onPageSelected.
                    if (viewPager.getCurrentItem() == 3) {
                        viewPager.setCurrentItem(0);
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                    // Re-post the outer task so onDestroy can cancel the loop
                    handler.postDelayed(autoScrollTask, 3000);
                }
            });

        }
    };

    private void initPages() {
        setContentView(R.layout.intro_layout);
        viewPager = findViewById(R.id.intro_view);
        pageIndicator = (RadioGroup) findViewById(R.id.radiogroup);
        registerButton = (Button) findViewById(R.id.btn_register);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerButton.setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Pages are inflated without a parent; the IntroPagerAdapter receives them and the
        // ViewPager displays them.
        View view1 = inflater.inflate(R.layout.intro_page_01, null);
        View view2 = inflater.inflate(R.layout.intro_page_02, null);
        View view3 = inflater.inflate(R.layout.intro_page_03, null);
        View view4 = inflater.inflate(R.layout.intro_page_04, null);

        pages = new ArrayList<View>();
        pages.add(view1);
        pages.add(view2);
        pages.add(view3);
        pages.add(view4);
        viewPager.setAdapter(new IntroPagerAdapter(pages));
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(this);
        // The first advance happens 3000 ms after setup; later ones are chained by autoScrollTask
        // itself.
        handler.postDelayed(autoScrollTask, 3000);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                  int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Maps page indexes 0 to 3 to the four radio buttons for both swipes and auto-scroll; any
     * other index leaves the indicator unchanged.
     */
    @Override
    public void onPageSelected(int pos) {
        switch (pos) {
            case 0:
                pageIndicator.check(R.id.radioButton);
                break;
            case 1:
                pageIndicator.check(R.id.radioButton2);
                break;
            case 2:
                pageIndicator.check(R.id.radioButton3);
                break;
            case 3:
                pageIndicator.check(R.id.radioButton4);
                break;
        }
    }

    /**
     * finish() takes the intro out of the back stack, so Back from the login screen does not
     * return here.
     */
    public void goLoginPage(View view) {
        Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void goRegisterPage(View view) {
        Intent intent = new Intent(IntroActivity.this, RegisterActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ASUSWebstorage.setTransparentStatusBar(this);
        this.initPages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every run re-posts itself, so removing the pending callback here is what stops the chain
        // after the activity is destroyed.
        handler.removeCallbacks(autoScrollTask);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets startupState and finishes the activity directly, then returns false rather
        // than passing the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ASUSWebstorage.startupState = -1;
            this.finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
