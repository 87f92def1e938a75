/*
 * Keeps the contact list for the compose screen. setLocalContacts reloads every stored local
 * contact into one list that the presenter owns and drops the first entry whose telephone equals
 * the current user's phone. getLocalContacts returns that same list object, so callers see each
 * reload.
 */
package com.galvenia.modulesmsui.view.writesms;

import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.LocalContact;

import java.util.ArrayList;

public class WriteSmsPresenter extends BasePresenter {
    private IWriteSmsView iWriteSmsView;
    /**
     * The same instance is kept across reloads: it is cleared and refilled, never replaced.
     */
    private ArrayList<LocalContact> localContacts = new ArrayList<>();
    public WriteSmsPresenter(IWriteSmsView iWriteSmsView) {
        this.iWriteSmsView = iWriteSmsView;
    }

    public void setLocalContacts() {
        ArrayList<LocalContact> localContacts = (ArrayList<LocalContact>) LocalContactDao.getInstance().getAllLocalContact();
        this.localContacts.clear();
        int size = localContacts.size();
        // -1 means no contact matches the user's own phone. Only the first match is removed.
        // Example: [A, Me, B] finds Me at index 1 and leaves [A, B].
        int localPhone = -1;
        for (int index = 0; index < size; index ++){
            if (localContacts.get(index).getTelephone().equals(LibrarySecurityEngineManager.userConfig.phone)){
                localPhone = index;
                break;
            }
        }
        if (localPhone != -1){
            localContacts.remove(localPhone);
        }
        this.localContacts.addAll(localContacts);
    }

    public ArrayList<LocalContact> getLocalContacts(){
        return localContacts;
    }
}
