/*
 * Hosts the camera connect button and drives a connection attempt through a fixed sequence of
 * checks. A click first requires privacy-policy consent, then that the phone is on the camera's
 * Wi-Fi, then that SJCamManager reports a camera after initialization. Only then does connect()
 * start the connection, with this fragment as the listener. The outcome arrives through the two
 * OnConnectionCameraListener callbacks: success records the camera model and opens the control
 * screen, and failure shows a toast. Both callbacks close the shared progress dialog.
 */
package com.lzx.lvideo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lzx.lvideo.core.CameraInfoModel;
import com.lzx.lvideo.core.SJCamManager;
import com.lzx.lvideo.core.SJCamera;
import com.lzx.lvideo.core.callback.OnConnectionCameraListener;
import com.lzx.lvideo.ly.LYCameraProtocol;
import com.lzx.lvideo.qr.QRCodeUtil;
import com.lzx.lvideo.utils.Console;
import com.lzx.lvideo.utils.ToastUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import m.rxt.agreementslibrary.AgreementEx;
import m.rxt.agreementslibrary.AgreementPermissionActivity;

public class CamConnectionFragment extends Fragment implements View.OnClickListener, OnConnectionCameraListener {

    /**
     * Created only in onClick and then reused on later clicks; connect() calls show() on it
     * without a null check, so it must already exist.
     */
    private ProgressDialog mProgressDialog;
    private TextView Live;
    boolean isOutToHotspot;
    LYCameraProtocol protocol;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_connection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views are looked up through the activity's hierarchy rather than through the view
        // passed in, which works because the fragment view is attached by this point.
        ImageView ivBg = getActivity().findViewById(R.id.iv_bg);
        getActivity().findViewById(R.id.btn_connrction).setOnClickListener(this);
    }

    private void showConnectTips(String content) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = View.inflate(getContext(), R.layout.qr_code, null);
        builder.setView(view);
        builder.setCancelable(true);
        ImageView imgView = view.findViewById(R.id.image_qr);
        // Renders the given content into a 960 by 960 bitmap, which is shown in an inflated layout
        // inside a cancelable dialog.
        Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(content, 960, 960);
        imgView.setImageBitmap(bitmap);
        builder.create();
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // Without stored consent, the click only shows the agreement dialog and returns, so the
        // user must tap again to connect. Declining also finishes the host activity.
        if(!App.getApp().hasAgreePrivacyPolicy()){
            AgreementEx.INSTANCE.showAgreementDialog(requireContext(), new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean aBoolean) {
                    // Stores the answer in either case, so a later click skips this dialog only
                    // after the user agreed.
                    App.getApp().setAgreePrivacyPolicy(aBoolean);
                    if(!aBoolean){
                        requireActivity().finish();
                    }
                    return Unit.INSTANCE;
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each link listener opens the same agreement activity and selects which text
                    // to show through the CONTENT_TYPE_KEY extra.
                    Intent intent = new Intent(requireContext(), AgreementPermissionActivity.class);
                    intent.putExtra(AgreementPermissionActivity.CONTENT_TYPE_KEY, AgreementPermissionActivity.USER_AGREEMENT);
                    startActivity(intent);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(requireContext(), AgreementPermissionActivity.class);
                    intent.putExtra(AgreementPermissionActivity.CONTENT_TYPE_KEY, AgreementPermissionActivity.PRIVACY_POLICY);
                    startActivity(intent);
                }
            });
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            // Not cancelable, so the user cannot dismiss it mid-connection; it closes only in the
            // success or error callback.
            mProgressDialog.setCancelable(false);
        }
        // When the phone is not on the camera Wi-Fi, the user is offered the system Wi-Fi settings
        // instead of a connection attempt.
        if (!SJCamera.isConnectionCamWifi(getContext())) {
            onNotConnectionToCameraWifi();
            return;
        } else {
            // Initialization must come before hasCamera(), because the check reads state that
            // initCamera sets up; with no camera the click ends with a toast.
            SJCamManager.initCamera(getContext());
            if (!SJCamManager.hasCamera()){
                ToastUtils.show(getContext(),"Oh...");
                return;
            }
            connect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries the connection on returning to the fragment only when the flag is set.
        if (isOutToHotspot) {
            connect();
        }
    }

    /**
     * Shows the progress dialog, then starts the connection with this fragment as listener; the
     * outcome arrives in onConnectionToCameraSuccess or onConnectionToCameraError.
     */
    public void connect() {
        mProgressDialog.show();
        SJCamManager.getCamera().connection(getContext(), this);
    }

    public void onNotConnectionToCameraWifi() {
        new androidx.appcompat.app.AlertDialog.Builder(getContext()).setMessage(R.string.check_wifi)
                .setPositiveButton(getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {


                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);

                            }
                        }).setNegativeButton(getString(R.string.dialog_cancel), null).show();
    }

    @Override
    public void onConnectionToCameraSuccess(CameraInfoModel model) {
        Console.log("相机型号：" + model.getCameraModel());
        // Stores the reported model before opening the control screen.
        SJCamera.setUseCameraModel(getContext(), model.getCameraModel());

        Log.d("timercount", "onConnectionToCameraSuccess: ------fragment-----------    已经设置好了当前用户相机的模式");


        Log.d("timercount", "onConnectionToCameraSuccess:  -----------fragment跳转----------   " + System.currentTimeMillis());
        SJCamManager.jumpToControlActivity(getContext());

        Log.d("timercount", "onConnectionToCameraSuccess: ----------fragment-------    设置好后已经跳转到预览页面");

        // Checked before dismissing, so a dialog that is no longer showing is left alone.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }


    }

    @Override
    public void onConnectionToCameraError() {
        ToastUtils.show(getContext(), R.string.conn_cam_fail);
        // Null-guarded, unlike the success path, and dismissed after the failure toast.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

}
