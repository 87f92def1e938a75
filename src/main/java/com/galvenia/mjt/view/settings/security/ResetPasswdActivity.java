/*
 * Screen where the logged-in user changes their password by entering the old and new values. One
 * shared click listener dispatches by view id: the confirm button runs the change, and each eye
 * icon toggles whether its field shows plain text. A confirmed change checks only the new
 * password, then calls the security engine with the stored user's phone number. On success it
 * shows a toast and posts a logout event. On failure the helper has already shown a toast, and the
 * screen stays open.
 */
package com.galvenia.mjt.view.settings.security;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrolor.SecurityEngineException;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.DoubleClickHelper;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommon.utils.ValidateUtil;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.libraryeventbus.event.ExceptionLogoutEvent;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.mjt.R;
import com.galvenia.moduleuser.ModuleUserManager;

@Route(path = "/app/settings/resetpasswd/")
public class ResetPasswdActivity
    extends BaseTopbarActivity<ResetPasswdPresenter>
    implements IResetPasswdView
{
    /**
     * Prefix for every log line written from this screen.
     */
    private String TAG = ResetPasswdActivity.class.getSimpleName();

    private EditText et_passwd_new;

    private EditText et_passwd_old;

    private ImageView iv_eye_new;

    private ImageView iv_eye_old;

    private TextView tv_ok;

    @Override
    protected void initTopbarData()
    {
        setTitleText(getResources().getString(R.string.reset_passwd));
    }

    @Override
    public int getContentViewId()
    {
        return R.layout.activity_reset_passwd;
    }

    @Override
    public void init()
    {
        et_passwd_new = findViewById(R.id.et_passwd_new);
        et_passwd_old = findViewById(R.id.et_passwd_old);
        iv_eye_new = findViewById(R.id.iv_password_eye_new);
        iv_eye_old = findViewById(R.id.iv_password_eye_old);
        tv_ok = findViewById(R.id.tv_ok);

        // The confirm button is registered through DoubleClickHelper, while the two eye icons get
        // the same listener directly; all three reach one onClick, which branches on the view id.
        DoubleClickHelper.click(tv_ok, onClickListener);

        iv_eye_old.setOnClickListener(onClickListener);
        iv_eye_new.setOnClickListener(onClickListener);
    }

    @Override
    protected void setPresenter()
    {
        // The presenter keeps this activity as its view but adds no behaviour.
        presenter = new ResetPasswdPresenter(this);
    }

    @Override
    public void destroy()
    {

    }

    @Override
    public void handleBundle(Bundle savedInstanceState)
    {

    }

    /**
     * A selected eye icon means its field currently shows plain text; an unselected one means it
     * is masked.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == R.id.tv_ok)
            {
                String oldPasswd = et_passwd_old.getText().toString();
                String newPasswd = et_passwd_new.getText().toString();
                // Only the new password is validated, and a failure stops here with a toast. The
                // old password is passed on as typed, even if it is empty.
                if (!ValidateUtil.validatePwd(newPasswd))
                {
                    ToastUtils.showShortToastSafe(R.string.toast_password_6);
                    return;
                }

                // The change call blocks until the engine returns or throws. Any error toast is
                // shown inside the helper, so a false result needs no further handling here.
                boolean b = ChanageMenberPasswd(oldPasswd, newPasswd);
                if (b)
                {
                    ToastUtils.showLongToastSafe(R.string.change_passwd_sucess);
                    // After a successful change the user is logged out with the normal-logout key,
                    // so they must sign in again with the new password.
                    ExceptionLogoutEvent.post(new ExceptionLogoutEvent("key_normal_logout"));
                }

            }
            else if (id == R.id.iv_password_eye_new)
            {
                if (iv_eye_new.isSelected())
                {
                    iv_eye_new.setSelected(false);
                    // Swapping the transformation method can move the cursor, so the selection is
                    // reset to the length of the trimmed text. That is the end of the field unless
                    // the text ends in whitespace.
                    et_passwd_new.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_passwd_new.setSelection(et_passwd_new.getText().toString().trim().length());
                }
                else
                {
                    iv_eye_new.setSelected(true);
                    // HideReturnsTransformationMethod shows the characters unmasked.
                    et_passwd_new.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_passwd_new.setSelection(et_passwd_new.getText().toString().trim().length());
                }
            }
            else if (id == R.id.iv_password_eye_old)
            {
                if (iv_eye_old.isSelected())
                {
                    iv_eye_old.setSelected(false);
                    et_passwd_old.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_passwd_old.setSelection(et_passwd_old.getText().toString().trim().length());
                }
                else
                {
                    iv_eye_old.setSelected(true);
                    et_passwd_old.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_passwd_old.setSelection(et_passwd_old.getText().toString().trim().length());
                }
            }
        }
    };

    /**
     * Returns true only if changeServerPassword returns normally. A SecurityEngineException shows
     * its message as a toast; any other Throwable is logged and shown as a toast too.
     */
    private boolean ChanageMenberPasswd(String oldPassword, String newPassword)
    {
        // This flag exists only so the finally block can log the outcome; it becomes true just
        // before the successful return.
        boolean issucess = false;
        try
        {
            // The account is identified by the logged-in user's telephone. If loginUser is null,
            // the resulting exception falls into the Throwable branch and is shown as a toast.
            String mobilePhone = ModuleUserManager.loginUser.getTelephone();
            EngineUtils.getInstance().changeServerPassword(mobilePhone, oldPassword, newPassword);
            issucess = true;
            return true;
        }
        catch (SecurityEngineException e)
        {
            ToastUtils.showShortToastSafe(e.getLocalizedMessage());
            return false;
        }
        catch (Throwable t)
        {
            Applog.print(TAG + "  ChanageMenberPasswd  error:" + t);
            ToastUtils.showShortToastSafe(t.toString());
            return false;
        }
        finally
        {
            // Runs on every path, including both catch branches, so each attempt leaves exactly
            // one outcome log line.
            Applog.print(TAG + "  ChanageMenberPasswd  issucess:" + issucess);
        }
    }
}
