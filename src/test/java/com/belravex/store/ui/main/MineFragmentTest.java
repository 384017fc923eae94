/*
 * Both tests run one helper with a different fragment. The helper puts the fragment into
 * MainStoreActivity's content area, covers it with a blank fragment on the back stack and pops
 * back. It then waits until the name field matches the store name held by UserInfoManager.
 */
package com.belravex.store.ui.main;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.manager.UserInfoManager;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The "mine" pages come back from the back stack showing the store owner's name. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h1200dp")
public class MineFragmentTest {

    private static void backFromBackStack(Fragment mine) {
        Backend.login("owner01");
        FragmentManager fm = Robolectric.setupActivity(MainStoreActivity.class).getSupportFragmentManager();
        // commitNow attaches mine at once, so it is in place before anything is stacked over it.
        fm.beginTransaction().replace(R.id.layout_context, mine).commitNow();
        fm.beginTransaction().replace(R.id.layout_context, new Fragment()).addToBackStack(null).commit();
        // Runs the pending commit, so the blank fragment is really on top before the pop brings
        // mine back and rebuilds its view.
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
        // The expected name is read from UserInfoManager after login, so the check follows
        // whatever store that login loaded.
        String name = UserInfoManager.INSTANCE.getVStore().getName();
        Backend.waitFor(() -> name.equals(((TextView) mine.requireView().findViewById(R.id.tv_name)).getText().toString()));
    }

    @Test
    public void mineComesBack() {
        backFromBackStack(new MineFragment());
    }

    @Test
    public void simpleMineComesBack() {
        backFromBackStack(new SimpleMineFragment());
    }
}
