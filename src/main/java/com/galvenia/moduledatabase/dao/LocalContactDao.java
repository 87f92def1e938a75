/*
 * Keeps the phone address book in the LocalContact table through an ORMLite Dao held by a
 * singleton. Telephone works as the key: createOrUpdateContact gives an unsaved contact the id of
 * a stored row with the same number, so saving overwrites that row instead of adding a second one.
 * addLocalContact turns an AttentionUser into a contact, with spellings taken from the remark name
 * or the nickname, and adds it only when the number is new; addLocalContacts saves a batch inside
 * one transaction. Failures are logged, and the lookups then return null rather than an empty
 * list.
 */
package com.galvenia.moduledatabase.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.CharacterParser;
import com.galvenia.libraryeventbus.bean.AttentionUser;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduledatabase.utils.DBManager;
import com.galvenia.moduledatabase.utils.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The phone address book, one row per telephone.
 */
public class LocalContactDao {

    private static LocalContactDao instance;

    private SQLiteHelper mHelper;
    private Dao<LocalContact, Integer> localContactDao;

    private LocalContactDao() {
        // The helper is read once and kept until close() drops the singleton.
        mHelper = DBManager.getInstance().getDbHelper();
        try {
            localContactDao = mHelper.getDao(LocalContact.class);
        } catch (SQLException e) {
            // After a failure localContactDao stays null, and every method then returns null or
            // does nothing.
            LogFinalUtils.logForException(e);
        }
    }

    public static final LocalContactDao getInstance() {
        if (instance == null) {
            synchronized (LocalContactDao.class) {
                if (instance == null) {
                    instance = new LocalContactDao();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the singleton; DBManager calls it when the database is closed.
     */
    public static void close() {
        instance = null;
    }

    public List<LocalContact> getAllLocalContact() {
        if (localContactDao == null) {
            // Returns null, not an empty list, both when the Dao is missing and when the query
            // fails, so callers must check for null.
            return null;
        }
        try {
            return localContactDao.queryForAll();
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return null;
    }

    public LocalContact getLocalContactsFromPhone(String phone) {
        // A null or empty phone returns null without running a query.
        if (TextUtils.isEmpty(phone) || localContactDao == null) {
            return null;
        }
        try {
            QueryBuilder<LocalContact, Integer> builder = localContactDao.queryBuilder();
            builder.where().eq("telephone", new SelectArg(phone));
            // queryForFirst gives the first matching row or null; if several rows share a number,
            // only one of them is returned.
            return localContactDao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return null;
    }

    /**
     * Adds a user of a contacts upload who is not in the address book yet.
     */
    public void addLocalContact(AttentionUser user) {
        // An existing number leaves the stored contact untouched. An empty number makes the lookup
        // return null, so such a user is still stored.
        if (user == null || getLocalContactsFromPhone(user.getToTelephone()) != null) {
            return;
        }
        LocalContact contact = new LocalContact();
        contact.setTelephone(user.getToTelephone());
        contact.setNickName(user.getToNickName());
        contact.setRemarkName(user.getRemarkName());
        contact.setLocalId(user.getLocalId());
        contact.setVersion(user.getVersion());
        // The remark name wins over the nickname. For example, remark "" and nickname "Li" give
        // "Li"; when both are empty, the spell fields are left unset.
        String name = !TextUtils.isEmpty(user.getRemarkName()) ? user.getRemarkName() : user.getToNickName();
        if (!TextUtils.isEmpty(name)) {
            contact.setWholeSpell(CharacterParser.getInstanse().getSellingWithPolyphone(name));
            contact.setSimplespell(CharacterParser.getInstanse().getSimpleSellingPolyphone(name));
        }
        createOrUpdateContact(contact);
    }

    /**
     * Stores a batch read from the address book in one transaction.
     */
    public void addLocalContacts(final List<LocalContact> contacts) {
        if (contacts == null || localContactDao == null) {
            return;
        }
        try {
            // The whole batch commits together. Each row's SQLException is caught inside
            // createOrUpdateContact, so one bad row does not roll the others back.
            TransactionManager.callInTransaction(mHelper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() {
                    for (LocalContact contact : contacts) {
                        createOrUpdateContact(contact);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Inserts the contact, or overwrites the stored one with the same telephone.
     */
    public void createOrUpdateContact(LocalContact contact) {
        if (contact == null || localContactDao == null) {
            return;
        }
        try {
            // An id of 0 marks a contact that was never saved; a contact that already has an id is
            // written by that id, and its number is not checked.
            if (contact.get_id() == 0) {
                LocalContact stored = getLocalContactsFromPhone(contact.getTelephone());
                if (stored != null) {
                    contact.set_id(stored.get_id());
                }
            }
            // ORMLite inserts when no row has this id and otherwise updates that row.
            localContactDao.createOrUpdate(contact);
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Sets issecret (1: the number is stored encrypted in the address book) on the contact with
     * this address-book id.
     */
    public void updateLocalContact(String localId, int issecret) {
        if (localContactDao == null) {
            return;
        }
        try {
            UpdateBuilder<LocalContact, Integer> builder = localContactDao.updateBuilder();
            // Every row whose localId matches gets the new value; no match changes nothing.
            builder.updateColumnValue("issecret", issecret);
            builder.where().eq("localId", new SelectArg(localId));
            localContactDao.update(builder.prepare());
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }
}
