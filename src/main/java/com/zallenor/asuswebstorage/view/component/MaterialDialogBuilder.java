/*
 * Builds a custom-styled AlertDialog through a chain of setters. Before the first show(), setters
 * only store values in fields; show() then constructs the inner DialogView, which creates and
 * shows the AlertDialog, swaps in the dialog_material_dialog layout and applies every stored
 * value. After that, setters also push their value straight into the live views through
 * dialogView, and later show() calls just re-display the same dialog. The button layout is chosen
 * at build time from measured widths, so the buttons stack when they do not fit side by side.
 */
package com.zallenor.asuswebstorage.view.component;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.asus.userprivatestorage.R;

import java.util.Timer;
import java.util.TimerTask;

public class MaterialDialogBuilder {
    private Context context;
    private Drawable backgroundDrawable;
    private int backgroundRes;
    private CharSequence title;
    private int titleRes;
    private CharSequence message;
    private int messageRes;
    private View customView;
    private View focusView;
    /**
     * Null until the first show(). Setters check it to decide between only storing a value and
     * also updating the visible dialog.
     */
    private DialogView dialogView;
    private Button positiveButton;
    private Button negativeButton;
    private LinearLayout.LayoutParams buttonParams;
    private DialogInterface.OnDismissListener dismissListener;
    private AlertDialog dialog;
    private boolean cancelable;
    /**
     * Set by the first show() and never reset, so isShowing() reports whether the dialog was ever
     * shown, not whether it is visible now.
     */
    private boolean shown = false;

    private class DialogView {

        private LinearLayout contentLayout;
        private LinearLayout buttonLayout;
        private TextView titleView;
        private TextView messageView;
        private Window window;

        private DialogView() {
            View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_material_dialog, null);
            rootView.setFocusable(true);
            rootView.setFocusableInTouchMode(true);
            dialog = new AlertDialog.Builder(context).create();
            // The dialog is shown before its window content is replaced. The focus flags are
            // cleared so text fields in the custom content can take focus and raise the soft
            // keyboard.
            dialog.show();
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            window = dialog.getWindow();

            window.setBackgroundDrawableResource(R.drawable.material_dialog_window);
            window.setContentView(rootView);

            titleView = (TextView) window.findViewById(R.id.title);
            messageView = (TextView) window.findViewById(R.id.message);
            buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
            contentLayout = (LinearLayout) window.findViewById(R.id.contentView);

            if (customView != null) {
                contentLayout.removeAllViews();
                contentLayout.addView(customView);
            }

            // When both a resource title and a text title are stored, the text is applied second
            // and wins; the message below follows the same order.
            if (title == null && titleRes == 0)
                titleView.setVisibility(View.GONE);
            else {
                if (titleRes != 0)
                    setTitleText(titleRes);
                if (title != null)
                    setTitleText(title);
            }

            if (messageRes != 0)
                setMessageText(messageRes);

            if (message != null)
                setMessageText(message);

            buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.gravity = Gravity.RIGHT;
            buttonLayout.setLayoutParams(buttonParams);

            buttonLayout.removeAllViews();

            // measure(0, 0) passes UNSPECIFIED specs, so the root and each button report their
            // natural widths rather than widths limited by the screen.
            rootView.measure(0, 0);

            int containerWidth = rootView.getMeasuredWidth();
            int negBtnWidth = 0;
            int posBtnWidth = 0;

            if (negativeButton != null) {
                negativeButton.measure(0, 0);
                negBtnWidth = negativeButton.getMeasuredWidth();
            }

            if (positiveButton != null) {
                positiveButton.measure(0, 0);
                posBtnWidth = positiveButton.getMeasuredWidth();
            }

            buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            // Example: buttons of 300 px and 400 px need 700 px. In a 600 px container the layout
            // turns vertical and the negative button's text is centred; otherwise the buttons sit
            // in a row.
            if ((negBtnWidth + posBtnWidth) > containerWidth) {
                buttonParams.setMargins(0, 0, 0, dpToPx(5));

                buttonLayout.setOrientation(LinearLayout.VERTICAL);

                if (negativeButton != null)
                    negativeButton.setGravity(Gravity.CENTER);
            } else {
                buttonParams.setMargins(0, 0, 0, dpToPx(5));

                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            }

            // buttonLayout was emptied above, so the negative button is always appended first and
            // the positive one after it. Both share the same weight-1 params instance.
            if (buttonParams != null) {
                if (negativeButton != null) {
                    if (buttonLayout.getChildCount() > 0)
                        buttonLayout.addView(negativeButton, 1, buttonParams);
                    else
                        buttonLayout.addView(negativeButton, buttonParams);
                }
            }

            if (positiveButton != null)
                buttonLayout.addView(positiveButton, buttonParams);

            if (backgroundRes != 0)
                ((LinearLayout) window.findViewById(R.id.material_background)).setBackgroundResource(backgroundRes);

            // A drawable is applied after a resource, so the drawable wins when both are set.
            if (backgroundDrawable != null)
                ((LinearLayout) window.findViewById(R.id.material_background)).setBackground(backgroundDrawable);

            if (focusView != null)
                setCustomMessageView(focusView);

            // Only cancelling by a touch outside follows this flag; the back key is not affected
            // here.
            dialog.setCanceledOnTouchOutside(cancelable);

            if (dismissListener != null)
                dialog.setOnDismissListener(dismissListener);
        }

        public void setCustomMessageView(View view) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // A ListView is given the height of all its rows so it shows them without scrolling
            // inside the dialog.
            if (view instanceof ListView)
                setListViewHeight((ListView) view);

            LinearLayout linearLayout = (LinearLayout) window.findViewById(R.id.message_content_view);

            if (linearLayout != null) {
                linearLayout.removeAllViews();
                // A view can have only one parent, so it is detached first; otherwise addView
                // would throw IllegalStateException.
                if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
                linearLayout.addView(view);
            }

            if (linearLayout != null) {
                // Only direct children are scanned, so an AutoCompleteTextView nested deeper is
                // not focused.
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    if (linearLayout.getChildAt(i) instanceof AutoCompleteTextView) {
                        AutoCompleteTextView txt = (AutoCompleteTextView) linearLayout.getChildAt(i);
                        txt.setFocusable(true);
                        txt.requestFocus();
                        txt.setFocusableInTouchMode(true);
                    }
                }
            }
        }

        public void setMessageText(int messageResId) {
            messageView.setText(messageResId);
        }

        public void setMessageText(CharSequence text) {
            messageView.setText(text);
        }

        public void setTitleText(int titleResId) {
            titleView.setText(titleResId);
        }

        public void setTitleText(CharSequence text) {
            titleView.setText(text);
        }

        public void setContentView(View view) {
            LinearLayout linearLayout = (LinearLayout) window.findViewById(R.id.contentView);
            linearLayout.removeAllViews();
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The listener fires both when the view gains focus and when it loses it, and each
            // time it forces the soft keyboard on.
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                public void onFocusChange(View v, boolean hasFocus) {

                    System.out.println("-->" + hasFocus);

                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                    //call the inputManager
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                        //force to show SoftInput
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                }

            });

            linearLayout.addView(view);

            // AutoCompleteTextView is an EditText, so both loops reach it; the last child to
            // request focus keeps it.
            if (view instanceof ViewGroup) {
                ViewGroup v = (ViewGroup) view;
                for (int i = 0; i < v.getChildCount(); i++) {
                    if (v.getChildAt(i) instanceof EditText) {
                        EditText txt = (EditText) v.getChildAt(i);
                        txt.setFocusable(true);
                        txt.requestFocus();
                        txt.setFocusableInTouchMode(true);
                    }
                }

                for (int i = 0; i < v.getChildCount(); i++) {
                    if (v.getChildAt(i) instanceof AutoCompleteTextView) {
                        AutoCompleteTextView txt = (AutoCompleteTextView) v.getChildAt(i);
                        txt.setFocusable(true);
                        txt.requestFocus();
                        txt.setFocusableInTouchMode(true);
                    }
                }
            }
        }
    }

    public MaterialDialogBuilder(Context context) {
        this.context = context;
    }

    private int dpToPx(float valueInDp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 5 dp at density 2.625 is 13.125, plus 0.5 gives
        // 13.625, which is cast to 13.
        return (int) (valueInDp * scale + 0.5f);
    }

    /**
     * Sums the natural height of every row plus the dividers between them. For example, three 100
     * px rows with 2 px dividers give 300 + 2 × 2 = 304 px. The method returns without change when
     * there is no adapter, and with an empty adapter the height becomes minus the divider height.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passes null as convertView, so a fresh row view is created for each measurement.
            View view = listAdapter.getView(i, null, listView);
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Each setNegativeButton variant replaces any earlier negative button. The transparent
     * background set last overrides the drawable set first, the text is right-aligned, and the
     * default colour is text7.
     */
    public MaterialDialogBuilder setNegativeButton(int nameRes, View.OnClickListener onClickListener) {
        negativeButton = new Button(context);
        negativeButton.setBackgroundResource(R.drawable.button);
        negativeButton.setText(nameRes);
        negativeButton.setTextColor(context.getColor(R.color.text7));
        negativeButton.setTextSize(14.0f);
        negativeButton.setGravity(Gravity.RIGHT);
        negativeButton.setOnClickListener(onClickListener);
        negativeButton.setBackgroundResource(android.R.color.transparent);
        return this;
    }

    public MaterialDialogBuilder setNegativeButton(String name, View.OnClickListener onClickListener) {
        negativeButton = new Button(context);
        negativeButton.setBackgroundResource(R.drawable.button);
        negativeButton.setText(name);
        negativeButton.setTextColor(context.getColor(R.color.text7));
        negativeButton.setTextSize(14.0f);
        negativeButton.setGravity(Gravity.RIGHT);
        negativeButton.setOnClickListener(onClickListener);
        negativeButton.setBackgroundResource(android.R.color.transparent);
        return this;
    }

    /**
     * Takes the text colour as a colour resource id, which is resolved through context.getColor.
     */
    public MaterialDialogBuilder setNegativeButton(int nameRes, int color, View.OnClickListener onClickListener) {
        negativeButton = new Button(context);
        negativeButton.setBackgroundResource(R.drawable.button);
        negativeButton.setText(nameRes);
        negativeButton.setTextColor(context.getColor(color));
        negativeButton.setTextSize(14.0f);
        negativeButton.setGravity(Gravity.RIGHT);
        negativeButton.setOnClickListener(onClickListener);
        negativeButton.setBackgroundResource(android.R.color.transparent);
        return this;
    }

    /**
     * Positive buttons centre their text and default to colour text6; each call replaces the
     * previous positive button.
     */
    public MaterialDialogBuilder setPositiveButton(int nameRes, int color, View.OnClickListener onClickListener) {
        positiveButton = new Button(context);
        positiveButton.setBackgroundResource(R.drawable.button);
        positiveButton.setText(nameRes);
        positiveButton.setTextColor(context.getColor(color));
        positiveButton.setTextSize(14.0f);
        positiveButton.setGravity(Gravity.CENTER);
        positiveButton.setOnClickListener(onClickListener);
        positiveButton.setBackgroundResource(android.R.color.transparent);
        return this;
    }

    public MaterialDialogBuilder setPositiveButton(int nameRes, View.OnClickListener onClickListener) {
        positiveButton = new Button(context);
        positiveButton.setBackgroundResource(R.drawable.button);
        positiveButton.setText(nameRes);
        positiveButton.setTextColor(context.getColor(R.color.text6));
        positiveButton.setTextSize(14.0f);
        positiveButton.setGravity(Gravity.CENTER);
        positiveButton.setOnClickListener(onClickListener);
        positiveButton.setBackgroundResource(android.R.color.transparent);
        return this;
    }

    public MaterialDialogBuilder setPositiveButton(String name, View.OnClickListener onClickListener) {
        positiveButton = new Button(context);
        positiveButton.setBackgroundResource(R.drawable.button);
        positiveButton.setText(name);
        positiveButton.setTextColor(context.getColor(R.color.text6));
        positiveButton.setTextSize(14.0f);
        positiveButton.setGravity(Gravity.CENTER);
        positiveButton.setOnClickListener(onClickListener);
        positiveButton.setBackgroundResource(android.R.color.transparent);
        return this;
    }

    public MaterialDialogBuilder setTitle(int titleResId) {
        this.titleRes = titleResId;
        if (dialogView != null)
            dialogView.setTitleText(titleResId);
        return this;
    }

    public MaterialDialogBuilder setTitle(CharSequence titleText) {
        this.title = titleText;
        if (dialogView != null)
            dialogView.setTitleText(titleText);
        return this;
    }

    /**
     * Before show(), the view goes straight into contentLayout. After show(), it goes through
     * DialogView.setContentView, which also adds the focus listener and focuses text fields.
     */
    public MaterialDialogBuilder setCustomView(View customView) {
        this.customView = customView;
        if (dialogView != null)
            dialogView.setContentView(customView);
        return this;
    }

    public void show() {
        // The first call builds and shows the dialog through DialogView, and later calls only
        // re-show it. Values stored before the first call are therefore applied only once, at
        // build time.
        if (!shown)
            dialogView = new DialogView();
        else
            dialog.show();
        shown = true;
        if (focusView instanceof AutoCompleteTextView) {
            // The keyboard request waits 300 ms so the dialog and focus view are in place; it runs
            // on the Timer's own thread, not the main thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 300);
        }
    }

    /**
     * Requires a prior show(), because dialog stays null until DialogView creates it.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public boolean isShowing() {
        return shown;
    }

    /**
     * After show(), the view is placed in the message area at once; before that, DialogView places
     * it while building.
     */
    public MaterialDialogBuilder setFocusView(View focusView) {
        this.focusView = focusView;
        if (dialogView != null)
            dialogView.setCustomMessageView(focusView);
        return this;
    }

    public MaterialDialogBuilder setMessage(int messageResId) {
        this.messageRes = messageResId;
        if (dialogView != null)
            dialogView.setMessageText(messageResId);
        return this;
    }

    public MaterialDialogBuilder setMessage(CharSequence messageText) {
        this.message = messageText;
        if (dialogView != null)
            dialogView.setMessageText(messageText);
        return this;
    }
}
