/*
 * First device-binding screen: it shows a message with the user name from the arguments, lets the
 * user leave through the host's goBack, and on the bind button asks for external storage read and
 * write permissions. Each bind tap creates a new PermissionRequester that holds the callbacks, and
 * the fragment forwards permission results to it. On grant the host is asked to request device
 * binding. On denial a snackbar offers an action that calls AppNavigator.openAppSettings. The host
 * LoginActivity is stored in onAttach and cleared in onDetach.
 */
package com.zallenor.asuswebstorage.view.common.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.view.component.SnackbarHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceBindingFragment extends Fragment {
    /**
     * Shared factory instance; the null argument only selects the marker constructor, which
     * delegates to the private one.
     */
    public static final DeviceBindingFactory factory = new DeviceBindingFactory(null);
    private LoginActivity activity;
    private ImageButton backButton;
    private TextView contentText;
    private Button bindingButton;
    private String userName;
    /**
     * Assigned on each bind tap by requestStoragePermission and null until the first tap.
     */
    public PermissionRequester permissionUtil;

    public DeviceBindingFragment() {
        super(R.layout.fragment_device_binding_index);
    }

    /**
     * Lets the anonymous permission callback read the private host field; it returns null once
     * detached.
     */
    public static final LoginActivity activityOf(DeviceBindingFragment $this) {
        return $this.activity;
    }

    /**
     * Replaces any earlier requester with a new one and starts the request right away, so the
     * getter call below cannot fail.
     */
    private final void requestStoragePermission() {
        String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        this.setPermissionUtil(new PermissionRequester(this, storagePermissions, new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                LoginActivity loginActivity = DeviceBindingFragment.activityOf(DeviceBindingFragment.this);
                // A detached fragment skips the binding request.
                if (loginActivity != null) {
                    loginActivity.requestDeviceBinding();
                }

            }

            @Override
            public void onDenied(String[] permissions) {
                LoginActivity loginActivity = DeviceBindingFragment.activityOf(DeviceBindingFragment.this);
                View rootView = DeviceBindingFragment.this.getView();
                final DeviceBindingFragment fragment = DeviceBindingFragment.this;
                // The action calls AppNavigator.openAppSettings with the fragment's context, which
                // is null once the fragment is detached.
                SnackbarHelper.showSnackbarWithAction(loginActivity, rootView, R.string.storage_access_required_download, R.string.tab_seeting_butt,
                        clicked -> AppNavigator.openAppSettings(fragment.getContext()));
            }
        }));
        this.getPermissionUtil().requestPermissions();
    }

    public static final DeviceBindingFragment newInstance(String user) {
        return factory.create(user);
    }

    private static final void onCloseClicked(DeviceBindingFragment this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        LoginActivity loginActivity = this$0.activity;
        if (loginActivity != null) {
            // Closing hands navigation to the host; nothing happens when detached.
            loginActivity.goBack();
        }

    }

    private static final void onBindClicked(DeviceBindingFragment this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Binding starts only through the permission flow, never straight from the button.
        this$0.requestStoragePermission();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The requester is unset when no request was made by this instance (e.g. after recreation).
        // Such results are ignored and the user can tap the binding button again.
        if (this.permissionUtil != null) {
            this.getPermissionUtil().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        View found = view.findViewById(R.id.ivBtn_close_device_binding);
        Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.ivBtn_close_device_binding)");
        ImageButton closeButton = (ImageButton) found;
        this.backButton = closeButton;
        Button binding = null;
        if (closeButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivBtnClose");
            closeButton = null;
        }

        closeButton.setOnClickListener(clicked -> onCloseClicked(this, clicked));
        found = view.findViewById(R.id.tv_device_binding_content);
        Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.tv_device_binding_content)");
        TextView content = (TextView) found;
        this.contentText = content;
        // Without a name argument the content view keeps its layout text.
        String name = this.userName;
        if (name != null) {
            if (content == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvContent");
                content = null;
            }

            content.setText((CharSequence)this.getString(R.string.device_bind_message, new Object[]{name}));
        }

        found = view.findViewById(R.id.btn_device_binding_immediately);
        Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.b…vice_binding_immediately)");
        Button bindFound = (Button) found;
        this.bindingButton = bindFound;
        if (bindFound == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnBinding");
        } else {
            binding = bindFound;
        }

        binding.setOnClickListener(clicked -> onBindClicked(this, clicked));
    }

    /**
     * Throws when no requester has been set yet; onRequestPermissionsResult reads the field
     * directly so that results arriving before any tap never reach this throw.
     */
    public final PermissionRequester getPermissionUtil() {
        PermissionRequester requester = this.permissionUtil;
        if (requester != null) {
            return requester;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("permissionUtil");
            return null;
        }
    }

    public final void setPermissionUtil(PermissionRequester permissionUtil) {
        Intrinsics.checkNotNullParameter(permissionUtil, "<set-?>");
        this.permissionUtil = permissionUtil;
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // Only a LoginActivity host is accepted; other contexts throw during attach.
        if (context instanceof LoginActivity) {
            this.activity = (LoginActivity) context;
        } else {
            throw new RuntimeException(context + " must implement ShareSettingActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = this.getArguments();
        if (data != null) {
            this.userName = data.getString("name");
        }

    }

    public static final class DeviceBindingFactory {
        private DeviceBindingFactory() {
        }

        /**
         * The user is stored under name, the key onCreate reads; a null user throws before the
         * fragment is built.
         */
        public final DeviceBindingFragment create(String user) {
            Intrinsics.checkNotNullParameter(user, "user");
            DeviceBindingFragment fragment = new DeviceBindingFragment();
            Bundle _bundle = new Bundle();
            _bundle.putString("name", user);
            fragment.setArguments(_bundle);
            return fragment;
        }

        public DeviceBindingFactory(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
