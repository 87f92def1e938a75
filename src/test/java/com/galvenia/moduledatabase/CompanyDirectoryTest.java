/*
 * Checks that the company directory DAOs store a tree of groups and its users in bulk, and update
 * a group saved again under the same id. It also checks lookups by parent, id, phone and user id,
 * paging of the users within a group, and emptying both tables. The test builds three groups
 * rooted at parent "0", with five users under g2.
 */
package com.galvenia.moduledatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvenia.moduledatabase.dao.CompanyGroupDao;
import com.galvenia.moduledatabase.dao.CompanyUserDao;
import com.galvenia.moduledatabase.databean.CompanyGroup;
import com.galvenia.moduledatabase.databean.CompanyUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The company directory as CompanyDataLoader stores it and CompanyListActivity browses it. */
@RunWith(RobolectricTestRunner.class)
public class CompanyDirectoryTest {

    /**
     * Closes the database after every test so that each test's open starts from a closed state.
     */
    @After
    public void close() {
        ModuleDatabaseManager.closeDatabase();
    }

    /**
     * Builds a group with only its id, parent and name set; every other field keeps its default.
     */
    private static CompanyGroup group(String id, String parentId, String name) {
        CompanyGroup group = new CompanyGroup();
        group.setId(id);
        group.setParent_group_id(parentId);
        group.setName(name);
        return group;
    }

    @Test
    public void groupsAndUsersAreBrowsedByLevelAndPage() {
        assertTrue(TestDatabase.open("company"));
        List<CompanyGroup> groups = new ArrayList<>();
        groups.add(group("g1", "0", "Corp"));
        groups.add(group("g2", "g1", "Sales"));
        groups.add(group("g3", "g1", "Labs"));
        List<CompanyUser> users = new ArrayList<>();
        // Users t1 to t5 get the user values 131 to 135 and the names User 1 to User 5, all in g2,
        // so a lookup by phone or by id can be checked by index.
        for (int i = 1; i <= 5; i++) {
            CompanyUser user = new CompanyUser();
            user.setTigase_id("t" + i);
            user.setUser("13" + i);
            user.setName("User " + i);
            user.setParent_group_id("g2");
            users.add(user);
        }
        CompanyGroupDao.getInstance().createOrUpdate(groups);
        CompanyUserDao.getInstance().createOrUpdate(users);
        // stored again under the same group id: updated, not doubled
        CompanyGroupDao.getInstance().createOrUpdate(group("g2", "g1", "Sales EU"));

        // Parent "0" marks the top level, so g1 is the only group returned.
        assertEquals("Corp", CompanyGroupDao.getInstance().getCompanyGroupByParentID("0").get(0).getName());
        // getCompanyGroup is given a parent id here, and g2 and g3 both have g1 as their parent.
        assertEquals(2, CompanyGroupDao.getInstance().getCompanyGroup("g1").size());
        assertEquals("Sales EU", CompanyGroupDao.getInstance().getCompanyGroupByID("g2").get(0).getName());

        assertEquals(5, CompanyUserDao.getInstance().getTotalCompanyUsers("g2"));
        assertEquals(0, CompanyUserDao.getInstance().getTotalCompanyUsers("g3"));
        // With both the long and the int argument at 2, the page skips t1 and t2 and returns t3
        // and t4 in insertion order.
        List<CompanyUser> page = CompanyUserDao.getInstance().getPageCompanyUsers("g2", 2L, 2);
        assertEquals(2, page.size());
        assertEquals("t3", page.get(0).getTigase_id());
        assertEquals("t4", page.get(1).getTigase_id());
        assertEquals(5, CompanyUserDao.getInstance().getCompanyUser("g2").size());
        // Phone 134 belongs to the fourth user built in the loop above.
        assertEquals("User 4", CompanyUserDao.getInstance().getCompanyUsersFromPhone("134").get(0).getName());
        assertEquals("135", CompanyUserDao.getInstance().getCompanyUsersFromId("t5").get(0).getUser());

        CompanyGroupDao.getInstance().deleteAllCompanyGroup();
        CompanyUserDao.getInstance().deletedeleteAllCompanyUsers();
        assertTrue(CompanyGroupDao.getInstance().getCompanyGroupByParentID("0").isEmpty());
        assertTrue(CompanyUserDao.getInstance().getAllCompanyUser().isEmpty());
    }
}
