/*
 * Wraps each subclass layout inside a shared base layout. The base layout supplies a toolbar used
 * as the action bar with a back-arrow icon, and a drawer kept locked closed. Subclasses call
 * setContentView as usual: the layout-id overload inflates the view and hands it to the View
 * overload, which installs the base layout and adds the view to its main block. Taps on the
 * toolbar's navigation icon go to whatever NavigationListener the subclass registered.
 */
package com.zallenor.asuswebstorage.view.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.view.base.BaseActivity;

public class BaseToolbarActivity extends BaseActivity {

    protected Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationListener navigationListener;

    public interface NavigationListener {
        void onNavigate();
    }

    /**
     * navigationListener has no default, so a listener must be registered before the icon is
     * tapped.
     */
    private void onNavigationClicked(View v) {
        navigationListener.onNavigate();
    }

    public void setNavigationListener(final NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ASUSWebstorage.setTransparentStatusBar(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout attributes are not applied; the View
        // overload gives it full-size params instead.
        View child = inflater2.inflate(layoutResID, null);
        setContentView(child);
    }

    @Override
    public void setContentView(View view) {
        // Each call inflates a fresh base layout and replaces any earlier content, so toolbar and
        // drawerLayout point at the newest copy.
        super.setContentView(R.layout.base_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_backarrow);
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);


        drawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed so the drawer cannot be swiped open on these screens.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        LinearLayout mainLayout = findViewById(R.id.base_layout_main_block);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.addView(view);
    }
}
