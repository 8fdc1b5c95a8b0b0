/*
 * Exercises AccountDbHelper directly and through AccountService, reading the list back after each
 * change. It checks the order by last login time, newest first, and that an empty name is neither
 * inserted nor removed.
 */
package com.brabevel.sdk.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.user.request.UserInfo;

import java.util.List;

import org.junit.Test;

/** The saved-account list that AccountSelectView shows: newest login first. */
public class AccountDbHelperTest extends AppTestBase {

    private static AccountDbHelper.Account account(String name, String token, long time) {
        AccountDbHelper.Account a = new AccountDbHelper.Account();
        a.accountName = name;
        a.token = token;
        a.lastLoginTime = time;
        return a;
    }

    private List<String> saved() {
        // Each entry is reduced to name:token, so one list equality checks both order and
        // contents.
        return AccountService.getAccounts(app).stream().map(u -> u.accountName + ":" + u.token).toList();
    }

    @Test
    public void insertUpdateAndRemoveKeepTheNewestLoginFirst() {
        AccountDbHelper db = AccountDbHelper.getInstance(app);
        db.insertAccount(account("alice", "t1", 1000));
        db.insertAccount(account("bob", "t2", 2000));
        // An empty name is refused with -1 and leaves the list unchanged.
        assertEquals(-1, db.insertAccount(account("", "t3", 3000)));
        assertEquals(List.of("bob:t2", "alice:t1"), saved());

        // One row is updated, and alice's time of 4000 moves her ahead of bob's 2000.
        assertEquals(1, db.updateAccount(account("alice", "t4", 4000)));
        assertEquals(List.of("alice:t4", "bob:t2"), saved());

        AccountService.saveAccount(app, "o5", "bob", "pw", 1, "t5"); // an existing name: updated, now newest
        AccountService.saveAccount(app, "o6", "", "pw", 0, "t6"); // no name: not saved
        assertEquals(List.of("bob:t5", "alice:t4"), saved());
        UserInfo latest = AccountService.getLatestAccount(app);
        // The latest account keeps the account type passed to saveAccount, here 1.
        assertEquals("bob 1", latest.accountName + " " + latest.accountType);

        AccountService.removeAccount(app, "bob");
        // Returns false because no row has an empty name to remove.
        assertFalse(db.removeAccount(""));
        assertEquals(List.of("alice:t4"), saved());
    }
}
