/*
 * Shows one phone number with a label and an icon. Tapping the icon opens a SysCallPopupWindow,
 * whose callbacks come back to this view to place a call or open an SMS composer for the stored
 * number. The constructor casts its context to Activity for the popup, so the view must be built
 * with an Activity context. setPhoneNum supplies the number both actions use, and setMainView
 * supplies the view the popup is shown against; both fields stay null until those setters are
 * called.
 */
package com.galvenia.moduleimui.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.PermissionsUtils;
import com.galvenia.mjt.mta.anotation.Contact;
import com.galvenia.moduleimui.R;
import com.tbruyelle.rxpermissions3.RxPermissions;

public class PhoneItemView extends RelativeLayout implements SysCallPopupWindow.ItemClickListener, View.OnClickListener {
    /**
     * Type codes accepted by setType; typeToStr maps each one to a string resource.
     */
    private static final int TYPE_MAIN = 1;
    private static final int TYPE_HOME = 2;
    private static final int TYPE_PERSONAL = 3;
    private static final int TYPE_WORK = 4;
    private static final int TYPE_OTHER = 5;
    private final RxPermissions rxPermissions;

    private TextView tv_dial;
    private TextView tv_phone;
    private ImageView iv_sys;
    private String phone;
    private View mainView;

    private SysCallPopupWindow sysCallWind;

    public void setMainView(View view){
        this.mainView = view;
    }

    public PhoneItemView(Context context, RxPermissions rxPermissions) {
        this(context, rxPermissions, null);
    }

    public PhoneItemView(Context context, RxPermissions rxPermissions, AttributeSet attrs) {
        this(context, rxPermissions, attrs, 0);
    }

    public PhoneItemView(Context context, RxPermissions rxPermissions, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.rxPermissions = rxPermissions;
        LayoutInflater.from(context).inflate(R.layout.item_phone_view, this);
        sysCallWind = new SysCallPopupWindow((Activity) context, this);
        tv_dial = findViewById(R.id.tv_dial);
        tv_phone = findViewById(R.id.tv_phone);
        iv_sys = findViewById(R.id.iv_sys);
        iv_sys.setOnClickListener(this);
    }




    public void setPhoneNum(String str){
        this.phone = str;
        // The formatting watcher is attached before setText so the new number passes through it
        // and shows in the default locale's phone format.
        tv_phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        tv_phone.setText(str);

    }

    public void setType(int type){
        tv_dial.setText(typeToStr(type));
    }

    /**
     * Starts from the generic phone label, so any code outside 1 to 5, such as 0, falls back to
     * it, while 4 gives the work label.
     */
    private String typeToStr(int type){
        String str = getResources().getString(R.string.phone);
        if (type == TYPE_MAIN){
            str = getResources().getString(R.string.main);
        }else if (type == TYPE_HOME){
            str = getResources().getString(R.string.home);

        }else if (type == TYPE_OTHER){
            str = getResources().getString(R.string.other);
        }else if (type == TYPE_WORK){
            str = getResources().getString(R.string.work);
        }else if (type == TYPE_PERSONAL){
            str = getResources().getString(R.string.pesonal);
        }
        return str;
    }




    @Override
    public void onDialClick() {
        // sysCall runs from the first callback, and a denial is reported from the last one through
        // PermissionsUtils.showDialog; CALL_PHONE is requested because ACTION_CALL dials without
        // asking the user.
        PermissionsUtils.checkPermission(rxPermissions, x-> {
            sysCall(phone);
        },null, permissionDenied -> {
            PermissionsUtils.showDialog(getContext(), permissionDenied);

        }, new String[]{Manifest.permission.CALL_PHONE});

    }

    @Override
    public void onMessageClick() {
        sysMessage(phone);
    }

    @Contact(eventID = "contact_detail_make_sys_call")
    public void sysCall(String phone) {

        // Uri.fromParts puts the number in the scheme-specific part and escapes characters such as
        // '#' that would otherwise be read as a fragment.
        Intent intent = new Intent(
                Intent.ACTION_CALL,
                Uri.fromParts("tel", phone, null));
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LibraryCommonManager.appContext.startActivity(intent);

    }


    @Contact(eventID = "contact_detail_send_sys_msg")
    public void sysMessage(String phone) {
        // smsto with ACTION_SENDTO opens a message composer addressed to the number; nothing is
        // sent by this call.
        Uri uri = Uri.fromParts("smsto", phone, null);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LibraryCommonManager.appContext.startActivity(intent);

    }


    @Override
    public void onClick(View v) {
        // Only the icon has this listener set, so the id check filters out any other view.
        if (v.getId() == R.id.iv_sys){
            if (sysCallWind != null){
                sysCallWind.show(mainView);
            }
        }
    }
}
