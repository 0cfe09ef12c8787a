/*
 * Builds and holds one dialog at a time: each public show method only passes a preset set of
 * flags, labels and listeners to one of two private routines, which create a fresh builder in the
 * shared field and fill it in. The dialog is not displayed by those methods; the caller must call
 * show() afterwards, and dismiss() or getDialog() then act on whichever builder was created last.
 * Any button left without a listener gets one that just dismisses that current dialog.
 */
package com.zallenor.asuswebstorage.view.component;

import android.content.Context;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.fileentry.ShareKey;

public class AlertDialogHelper {
    /**
     * Null until the first show method runs, and replaced by a new builder on every later one, so
     * show() and dismiss() reach only the most recent dialog.
     */
    private MaterialDialogBuilder dialog;
    private Context context;

    public AlertDialogHelper(Context context) {
        this.context = context;
    }

    /**
     * The positive button is added only when haveButton is true and the negative only when
     * cancelAble is true. A null label falls back to the OK or Cancel string, and a null listener
     * falls back to plain dismissal.
     */
    private void configureDialog(String title, String message,
                                 boolean haveButton, boolean cancelAble,
                                 String button1, View.OnClickListener button1Listener,
                                 String button2, View.OnClickListener button2Listener
    ) {
        dialog = new MaterialDialogBuilder(context);

        // A null or empty title leaves the builder's title unset rather than showing a blank one.
        if (title != null && !"".equals(title)) {
            dialog.setTitle(title);
        }
        // Only null is skipped here, so an empty message is still passed to the builder.
        if (message != null) {
            dialog.setMessage(message);
        }
        if (haveButton) {
            if (button1 != null) {
                if (button1Listener != null) {
                    dialog.setPositiveButton(button1, button1Listener);
                } else {
                    // The listener reads the dialog field when clicked, not when created, so it
                    // dismisses whatever builder the field holds at that moment.
                    dialog.setPositiveButton(button1, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // Example: showMessageWithOk passes a null label with a listener, so the button
                // reads app_ok but runs the caller's listener.
                if (button1Listener != null) {
                    dialog.setPositiveButton(context.getString(R.string.app_ok), button1Listener);
                } else {
                    dialog.setPositiveButton(context.getString(R.string.app_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
        // This flag only decides whether a negative button is added; nothing in this method
        // changes how the dialog reacts to back or outside touches.
        if (cancelAble) {
            if (button2 != null) {
                if (button2Listener != null) {
                    dialog.setNegativeButton(button2, button2Listener);
                } else {
                    dialog.setNegativeButton(button2, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                if (button2Listener != null) {
                    dialog.setNegativeButton(context.getString(R.string.app_cancel), button2Listener);
                } else {
                    dialog.setNegativeButton(context.getString(R.string.app_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Same button rules as configureDialog, but the body is the given view instead of a message,
     * and text fields are styled to fill the width on one line.
     */
    private void configureViewDialog(View view, String title, boolean setFocus, boolean positiveButtonEnable, boolean negativeButtonEnable, String button1Title, View.OnClickListener btn1Listener, String button2Title, View.OnClickListener btn2Listener) {
        // AutoCompleteTextView is itself an EditText, so it takes this first branch; both branches
        // apply the same styling.
        if (view instanceof AutoCompleteTextView) {
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            ((AutoCompleteTextView) view).setSingleLine(true);
            ((AutoCompleteTextView) view).setSelectAllOnFocus(true);
            ((AutoCompleteTextView) view).setTextColor(context.getColor(R.color.Text));
            ((AutoCompleteTextView) view).setHintTextColor(context.getColor(R.color.text2));
        } else if (view instanceof EditText) {
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((EditText) view).setSingleLine(true);
            ((EditText) view).setSelectAllOnFocus(true);
            ((EditText) view).setTextColor(context.getColor(R.color.Text));
            ((EditText) view).setHintTextColor(context.getColor(R.color.text2));
        }

        // The builder is created after the view is styled, so the view already has its layout
        // params when it is handed over.
        dialog = new MaterialDialogBuilder(context);

        // setFocus chooses between the builder's focus-view and custom-view setters. Every public
        // caller here passes true.
        if (setFocus) {
            dialog.setFocusView(view);
        } else {
            dialog.setCustomView(view);
        }
        // Unlike configureDialog, only null is skipped, so an empty title is still set.
        if (title != null) {
            dialog.setTitle(title);
        }
        if (positiveButtonEnable) {
            if (button1Title != null) {

                if (btn1Listener != null) {
                    dialog.setPositiveButton(button1Title, btn1Listener);
                } else {
                    dialog.setPositiveButton(button1Title, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                if (btn1Listener != null) {
                    dialog.setPositiveButton(context.getString(R.string.app_ok), btn1Listener);
                } else {
                    dialog.setPositiveButton(context.getString(R.string.app_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
        if (negativeButtonEnable) {
            if (button2Title != null) {
                if (btn2Listener != null) {
                    dialog.setNegativeButton(button2Title, btn2Listener);
                } else {
                    dialog.setNegativeButton(button2Title, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {

                if (btn2Listener != null) {
                    dialog.setNegativeButton(context.getString(R.string.app_cancel), btn2Listener);
                } else {
                    dialog.setNegativeButton(context.getString(R.string.app_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Does nothing before any show method has run or when the dialog is already hidden.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Must be called after one of the show methods, which only configure. The isShowing check
     * keeps a second call from showing it again.
     */
    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Returns null if no show method has been called yet.
     */
    public MaterialDialogBuilder getDialog() {
        return dialog;
    }

    /**
     * One OK button that only dismisses, with no Cancel button.
     */
    public void showMessage(String title, String message) {
        configureDialog(title, message,//Message
                true, false,//Button
                null, null, //no listener
                null, null//no listener
        );
    }

    public void showMessageWithOk(String title, String message, View.OnClickListener ok) {
        configureDialog(title, message, //Message
                true, false,//Button
                null, ok, //ok listener
                null, null//no listener
        );
    }

    /**
     * No title. OK runs the given listener; Cancel only dismisses.
     */
    public void showConfirm(String message, View.OnClickListener ok) {
        configureDialog(null, message, //Message
                true, true,//Button
                null, ok, //ok listener
                null, null //no listener
        );
    }

    /**
     * OK runs ok and Cancel runs close. A null for either falls back to plain dismissal.
     */
    public void showConfirmWithListeners(String title, String message, View.OnClickListener ok, View.OnClickListener close) {
        configureDialog(title, message, //Message
                true, true,//Button
                null, ok, //ok listener
                null, close //close listener
        );
    }

    /**
     * The single button uses btnText, or app_ok if btnText is null, and only dismisses.
     */
    public void showMessageWithButton(String title, String message, String btnText) {
        configureDialog(title, message, //Message
                true, false,//Button
                btnText, null, //no listener
                null, null //no listener
        );
    }

    public void showMessageWithButtonListener(String title, String message, String btnText, View.OnClickListener ok) {
        configureDialog(title, message, //Message
                true, false,//Button
                btnText, ok, //ok listener
                null, null //no listener
        );
    }

    /**
     * Custom positive label; the negative button keeps the default Cancel text.
     */
    public void showDialogWithButtons(String title, String message, String okBtnText, View.OnClickListener ok, View.OnClickListener close) {
        configureDialog(title, message, //Message
                true, true,//Button
                okBtnText, ok, //ok listener
                null, close //close listener
        );
    }

    public void showDialogWithAllButtons(String title, String message, String okBtnText, View.OnClickListener ok, String closeBtnText, View.OnClickListener close) {
        configureDialog(title, message, //Message
                true, true,//Button
                okBtnText, ok, //ok listener
                closeBtnText, close //close listener
        );
    }

    /**
     * No title and no negative button, only the positive button.
     */
    public void showViewDialog(View view, String okBtnText, View.OnClickListener ok) {
        configureViewDialog(view, null, //no title
                true, true, false,//Button
                okBtnText, ok, //ok listener
                null, null //no listener
        );
    }

    /**
     * Adds a default Cancel button that only dismisses.
     */
    public void showViewDialogWithTitle(View view, String title, String okBtnText, View.OnClickListener ok) {
        configureViewDialog(view, title, //title
                true, true, true,//Button
                okBtnText, ok, //ok listener
                null, null //no listener
        );
    }

    public void showViewDialogWithAllButtons(View view, String title, String okBtnText, View.OnClickListener ok, String closeBtnText, View.OnClickListener close) {
        configureViewDialog(view, title, //title
                true, true, true,//Button
                okBtnText, ok, //ok listener
                closeBtnText, close //close listener
        );
    }

    /**
     * Fills the text field, then shows it with a positive button and a Cancel button that only
     * dismisses.
     */
    public void showTextInputDialog(AutoCompleteTextView view, String title, String defaultText, String okBtnText, View.OnClickListener ok) {
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // A null default is replaced by the path of a fresh ShareKey, so the field never starts
        // from null.
        if (defaultText == null) {
            defaultText = new ShareKey().getPath();
        }

        view.setText(defaultText);

        // Layout params set above are set again here, because the view is an AutoCompleteTextView.
        configureViewDialog(view, title, //title
                true, true, true,//Button
                okBtnText, ok, //ok listener
                null, null //no listener
        );
    }

}
