/*
 * The title bar's right text, set in initTopbarData, is the save button, and tapping it runs
 * retTextViewClick. That method reads the two fields bound in init, validates them, then updates
 * the stored contact with that number or creates a new one. It stores the row, posts
 * LocalContactsLoadEvent and closes the screen.
 */
package com.galvenia.moduleimui.view.contact.addlocalcontacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.utils.CharacterParser;
import com.galvenia.librarycommon.utils.PhoneNumberUtil;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommon.utils.ValidateUtil;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.libraryeventbus.event.LocalContactsLoadEvent;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduleimui.R;

/**
 * Adds a contact (name and number) to the app's own contact list, which the SMS screens pick
 * recipients from; they reload on LocalContactsLoadEvent.
 */
@Route(path = "/im/contact/local/add")
public class AddLocalContactActivity extends BaseTopbarActivity<AddLocalContactPresenter> implements IAddLocalContact {

    private EditText et_name;
    private EditText et_phone;

    @Override
    protected void setPresenter() {
        presenter = new AddLocalContactPresenter(this);
    }

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.title_add_local_contact);
        setRetText(getString(R.string.imui_contact_save));
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_add_local_contact;
    }

    @Override
    public void handleBundle(Bundle bundle) {
    }

    @Override
    public void init() {
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
    }

    /**
     * Saves the contact: the name must not be empty and the number must be a valid phone number
     * (spaces and dashes are dropped); a contact already stored with that number gets the new name.
     */
    @Override
    protected void retTextViewClick() {
        String name = et_name.getText().toString().trim();
        // Spaces are removed before PhoneNumberUtil.parse, and dashes and surrounding blanks after
        // it. The validation, the lookup and the stored telephone therefore all use the same
        // normalised number.
        String phone = PhoneNumberUtil.parse(et_phone.getText().toString().replace(" ", "").trim()).replace("-", "").trim();
        // The name is checked first, so an empty name is reported even when the number is also
        // invalid.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShortToast(R.string.toast_contact_name_null);
            return;
        }
        if (!ValidateUtil.validatePhone(phone)) {
            ToastUtils.showShortToast(R.string.toast_contact_phone_error);
            return;
        }
        // When a contact with this number exists, only its names and spellings are replaced; its
        // secret flag and other fields stay as they were. A new contact starts with issecret 0.
        LocalContact contact = LocalContactDao.getInstance().getLocalContactsFromPhone(phone);
        if (contact == null) {
            contact = new LocalContact();
            contact.setTelephone(phone);
            contact.setIssecret(0);
        }
        // The typed name becomes both the nickname and the remark name.
        contact.setNickName(name);
        contact.setRemarkName(name);
        // Both spellings are derived from the new name here, so they never keep the spelling of a
        // name that was replaced.
        contact.setWholeSpell(CharacterParser.getInstanse().getSellingWithPolyphone(name));
        contact.setSimplespell(CharacterParser.getInstanse().getSimpleSellingPolyphone(name));
        LocalContactDao.getInstance().createOrUpdateContact(contact);
        // Posted only after the row is stored, so screens reloading on the event find it; the
        // screen then finishes.
        LocalContactsLoadEvent.post(new LocalContactsLoadEvent());
        finish();
    }

    @Override
    public void destroy() {
    }
}
