/*
 * Opens MainStoreActivity as clerk01 and checks the store dashboard against the server state. It
 * covers today's figure, the entry grid, the adverts list, the goods entry's intent, a back-stack
 * round trip, the share dialog, and the mini-program and settings flows. Every test goes through
 * open, which waits until the store name from the server's vstore object is on screen, so later
 * steps run on a loaded dashboard. WeChat is absent, so both the share path and the mini-program
 * path end in the same refusal toast.
 */
package com.belravex.store.ui.main;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.goods.MainThreadCallbacks;
import com.belravex.store.ui.goods.VStoreGoodsActivity;
import com.belravex.store.ui.more.SettingActivity;
import com.belravex.store.widget.dialog.ShareStoreDialog;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store dashboard, sharing the store and opening its mini-program, without WeChat installed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NullTextToast.class, MainThreadCallbacks.class}, qualifiers = "h1200dp", instrumentedPackages = "retrofit2")
public class StoreFragmentTest {


    // Logs in, starts the activity and blocks until tv_name equals the server's vstore name, so
    // callers need no wait of their own before reading the dashboard.
    private MainStoreActivity open(String account) {
        Backend.login(account);
        MainStoreActivity activity = Robolectric.setupActivity(MainStoreActivity.class);
        String name = Backend.server().state().getAsJsonObject("vstore").get("name").getAsString();
        Backend.waitFor(() -> name.equals(((TextView) activity.findViewById(R.id.tv_name)).getText().toString()));
        return activity;
    }

    @Test
    public void dashboardShowsFiguresGridAndAdverts() {
        MainStoreActivity activity = open("clerk01");
        // This is a separate wait, because the name being shown does not prove the figures have
        // arrived.
        Backend.waitFor(() -> "1".equals(((TextView) activity.findViewById(R.id.tv_todayUser)).getText().toString()));
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        String items = Backend.texts(grid);
        assertTrue(items, items.contains("店铺商品") && items.contains("会员管理") && items.contains("客服"));
        // For clerk01 the grid must show the goods, member and service entries but not the
        // staff-management one.
        assertFalse(items.contains("员工管理"));
        RecyclerView adverts = activity.findViewById(R.id.recyclerViewAdv);
        Backend.waitFor(() -> adverts.getVisibility() == View.VISIBLE);
        // The adverts list turns visible only after loading; it must then hold exactly one item.
        assertEquals(1, adverts.getAdapter().getItemCount());

        Backend.row(grid, "店铺商品").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VStoreGoodsActivity.class.getName(), next.getComponent().getClassName());
        // Using -1 as the default means a missing "ASDA" extra fails the check rather than passing
        // as 0.
        assertEquals(0, next.getIntExtra("ASDA", -1));
    }

    @Test
    public void dashboardComesBackFromBackStack() {
        MainStoreActivity activity = open("clerk01");
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.layout_context, new androidx.fragment.app.Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        // Popping back rebuilds the dashboard's view, and the wait below proves the name is filled
        // in again afterwards.
        fm.popBackStackImmediate();
        String name = Backend.server().state().getAsJsonObject("vstore").get("name").getAsString();
        Backend.waitFor(() -> name.equals(((TextView) activity.findViewById(R.id.tv_name)).getText().toString()));
    }

    @Test
    public void shareStorePosterSavesAndAsksForWeChat() {
        MainStoreActivity activity = open("clerk01");
        activity.findViewById(R.id.layout_share).performClick();
        // The dialog can appear a little after the tap, so the test waits for a showing
        // ShareStoreDialog rather than asserting at once.
        Backend.waitFor(() -> Backend.dialog() instanceof ShareStoreDialog && Backend.dialog().isShowing());
        Dialog dialog = Backend.dialog();
        assertEquals("专注母婴好物", ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString());

        dialog.findViewById(R.id.tv_shareWx).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // Tapping share again must show the same dialog instance again, which the save step then
        // uses.
        activity.findViewById(R.id.layout_share).performClick();
        Backend.waitFor(dialog::isShowing);
        dialog.findViewById(R.id.tv_save).performClick();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // Saving shows a toast and also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void miniProgramAsksForWeChatAndSettingCopiesPath() {
        MainStoreActivity activity = open("clerk01");
        activity.findViewById(R.id.iv_store).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.iv_setting).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        setting.findViewById(R.id.tv_get).performClick();
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());
        // Reading the clipboard through the system service checks the copy itself, not only the
        // toast.
        ClipboardManager clip = (ClipboardManager) setting.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("pages/index/main?shopMemberId=2&smallShopId=1", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
