/*
 * Shows a full-screen, non-cancelable dialog that overlays a GuideView highlight around an
 * optional target view, with an inflated layout holding a message and a skip button. Callers
 * configure it through the setters before it is shown: onCreate captures the activity, and
 * onCreateView builds the GuideView and inflates the layout chosen by setLayoutId. The guide can
 * be closed by the skip button, a touch, the fragment pausing, or the back key followed by a
 * confirmation. Each path ends in dismiss, which notifies the DismissListener and releases the
 * GuideView.
 */
package com.zallenor.asuswebstorage.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

public class GuideDialogFragment extends DialogFragment implements
		DialogInterface.OnKeyListener, View.OnClickListener {

	private TouchListener touchListener;
	private boolean trackLayout = false;
	private View targetView;
	private int radius = 0;
	/**
	 * When true, any touch on the overlay closes the dialog; set through setDismissOnTouch.
	 */
	private boolean dismissOnTouch = true;
	private String message = "";
	private TextView messageView;
	private int layoutId;
	private Context hostContext;
	private DismissListener dismissListener;
	private GuideView guideView;
	private View.OnClickListener skipClickListener;
	private GuideView.OnDismissListener guideDismissListener;

	/**
	 * Default action for confirming the exit prompt: hides the highlight and closes the dialog.
	 * setConfirmListener can replace it.
	 */
	private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			guideView.hide();
			dismiss();
		}
	};

	public interface DismissListener {
		void onDismiss();
	}

	public interface TouchListener {
		void onTouchOverlay();
	}

	/**
	 * Asks the user to confirm leaving the guide; confirming runs confirmListener.
	 */
	private void showExitConfirm() {
		DialogUtils.showNamedTwoButtonDialog(hostContext,
				hostContext.getString(R.string.guide_out), null,
				hostContext.getString(R.string.Btn_confirm),
				getConfirmListener(), null, null);
	}

	/**
	 * With trackLayout on, the message is placed 150 pixels above the top of the highlighted
	 * location. It is placed once after the first layout, when the message height is known (it is
	 * 0 before that), and again whenever the GuideView reports a change. An empty message leaves
	 * the layout's own text in place.
	 */
	private void setupMessage(final View convertView) {
		if (messageView != null) {
			if (trackLayout) {
				guideView
						.setOnViewChangeListener(new GuideView.OnViewChangeListener() {

							@Override
							public void onViewChanged() {

								messageView
										.setY(guideView.getLocation()[1]
												- messageView.getHeight() - 150F);
							}
						});
				ViewTreeObserver vto = convertView.getViewTreeObserver();

				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						float lastYPos = guideView.getLocation()[1]
								- messageView.getHeight() - 150F;
						messageView.setY(lastYPos);
						// Removed after the first layout so that later passes do not reposition
						// the message; later moves come from the view-change listener.
						messageView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
				});
			}
			if (!message.equals("")) {
				messageView.setText(message);
			}
		}
	}

	/**
	 * When a target view is set, " >>" is appended to the skip label. A listener given to
	 * setSkipClickListener replaces the default handler in onClick, which hides the guide and
	 * closes the dialog.
	 */
	private void setupSkipButton(View v) {
		Button skipButton = (Button) v
				.findViewById(R.id.btn_guider_skip);

		if (skipButton != null) {
			if (targetView != null) { // have target skip goto next
				skipButton.setText(skipButton.getText() + " >>");
			}
			if(skipClickListener != null){
				skipButton.setOnClickListener(skipClickListener);
			}else{
				skipButton.setOnClickListener(this);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// setCancelable(false) stops back presses and outside touches from cancelling the dialog
		// on their own; the back key is handled in onKey and touches in onViewCreated.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setOnKeyListener(this);
		setCancelable(false);

		FrameLayout layout = new FrameLayout(hostContext);
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		guideView = GuideView.Builder.newInstance(hostContext).setContainer(layout)
				.setTargetView(targetView).setOnDismissListener(guideDismissListener)
				.setShadowColor(ContextCompat.getColor(hostContext, R.color.bg_guide_view_shadow)).build();
		// A radius of 0 leaves the GuideView's own radius unchanged.
		if(radius != 0){
			guideView.setRadius(radius);
		}
		guideView.show();

		// getLayoutId must have been set before the dialog is shown, because the layout is
		// inflated here.
		View convertView = inflater.inflate(getLayoutId(), container, false);
		setupSkipButton(convertView);
		messageView = convertView
				.findViewById(R.id.tv_guide_msg);
		setupMessage(convertView);

        // Appended after any children already in the frame, so the message and skip button draw
        // above them.
        layout.addView(convertView, layout.getChildCount());

		return layout;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the guide whenever the fragment pauses, so it never reappears on resume.
		dismiss();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// ACTION_DOWN runs touchListener, which also hides the highlight, and closes the
				// dialog if dismissOnTouch is set. ACTION_UP forwards a click. Returning false
				// leaves the event unconsumed.
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (touchListener != null) {
						guideView.hide();
						touchListener.onTouchOverlay();
					}

					if (dismissOnTouch) {
						dismiss();
					}
					break;
				case MotionEvent.ACTION_UP:
					view.performClick();
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
		guideView.release();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btn_guider_skip) {
			guideView.hide();
			dismiss();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean isResult = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				showExitConfirm();
				isResult = true;
			}
			break;
		}
		return isResult;
	}

	public DialogInterface.OnClickListener getConfirmListener() {
		return confirmListener;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public void setConfirmListener(
			DialogInterface.OnClickListener confirmListener) {
		this.confirmListener = confirmListener;
	}

    public void setSkipClickListener(View.OnClickListener skipClickListener) {
        this.skipClickListener = skipClickListener;
    }

    public void setGuideDismissListener(GuideView.OnDismissListener guideDismissListener) {
        this.guideDismissListener = guideDismissListener;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.GuideDialogFragment);
        hostContext = this.getActivity();
    }

    public void setMessage(String message) {
		this.message = message;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	public void setDismissOnTouch(boolean dismissOnTouch){
		this.dismissOnTouch = dismissOnTouch;
	}

}
