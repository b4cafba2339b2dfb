/*
 * Robolectric tests that drive the messages tab of the main screen after login, and the screens it
 * opens, against a test server whose store each test seeds and then inspects. The helpers find the
 * MsgFragment among the main activity's fragments, read its ListView adapter items as Msg objects,
 * and tap rows through performItemClick, so the fragment's own click handling runs. waitFor wraps
 * the base waitUntil and advances the main looper on every check, because the screens post delayed
 * work. poll registers a broadcast receiver before it starts a refresh, so the test knows when the
 * fetch has finished.
 */
package com.tortarel.mobile.stalls;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.mobile.stalls.base.JstMessageTextActivity;
import com.tortarel.mobile.stalls.base.JstWebViewActivity;
import com.tortarel.mobile.stalls.modules.fragment.MsgAdapter;
import com.tortarel.mobile.stalls.modules.fragment.MsgFragment;
import com.tortarel.mobile.stalls.modules.mixuan.MessageDetialActivity;
import com.tortarel.mobile.stalls.modules.mixuan.MixuanMsgListActivity;
import com.tortarel.mobile.stalls.modules.mixuan.MxKuanMsgListActivity;
import com.tortarel.mobile.stalls.modules.purchase.PurchaseInfoActivity;
import com.tortarel.mobile.stalls.utils.jpush.MJPushService;
import com.tortarel.mobile.stalls.utils.jpush.MyReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages tab (inbox polled from /mobile/msg.aspx), message pages, supplier item messages, push alias/tags. */
public class MessagesTest extends AppTestBase {

    /** Like waitUntil, also letting the main looper's clock run on (the screens post delayed work). */
    private boolean waitFor(java.util.function.BooleanSupplier cond) {
        // Each check first idles the main looper for 200 ms of its clock, so that posted delayed
        // runnables run before the condition is read. The base waitUntil retries until the 8000
        // limit.
        return waitUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return cond.getAsBoolean();
        }, 8000);
    }

    private MsgFragment inbox(MainActivity main) {
        // Returns the first MsgFragment the fragment manager holds. It fails with an
        // AssertionError if the tab was never added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MsgFragment) return (MsgFragment) f;
        throw new AssertionError("no messages tab");
    }

    private static ListView list(MsgFragment f) {
        return f.getView().findViewById(R.id.msg_list_view);
    }

    private static List<String> titles(MsgFragment f) {
        List<String> out = new ArrayList<>();
        ListView l = list(f);
        // Casts each adapter item to Msg, so it requires the list's adapter to hold Msg items.
        for (int i = 0; i < l.getAdapter().getCount(); i++) out.add(((Msg) l.getAdapter().getItem(i)).getTitle());
        return out;
    }

    /** Taps row i of the list as the user would (the row view the adapter made). */
    private static void tapRow(MsgFragment f, int i) {
        ListView l = list(f);
        // getView with a null convertView builds a new row. performItemClick then fires the list's
        // item listener with that row, its position and its id, just as a real tap does.
        View row = l.getAdapter().getView(i, null, l);
        l.performItemClick(row, i, l.getAdapter().getItemId(i));
    }

    private MsgFragment loggedInInbox() {
        MainActivity main = login("13800000000", "123456");
        MsgFragment f = inbox(main);
        // The seeded inbox of this account has three messages. Waiting until the adapter exists
        // and counts 3 makes sure the first load has landed before the tests index rows 0 to 2.
        assertTrue(waitFor(() -> list(f).getAdapter() != null && list(f).getAdapter().getCount() == 3));
        return f;
    }

    /** Pull to refresh, then wait until the poll has been stored (the service broadcasts it). */
    private void poll(MsgFragment f) {
        // A one-element array lets the anonymous receiver increment a counter, which a plain local
        // variable would not allow.
        final int[] polls = {0};
        // The receiver is registered before the refresh starts, so a result broadcast sent quickly
        // is not missed.
        app().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context c, Intent i) {
                polls[0]++;
            }
        }, new android.content.IntentFilter("MESSAGE_NEW_NOTIFILE_RESULT"));
        // The refresh callback is called directly with no layout, instead of through a pull
        // gesture.
        f.onBGARefreshLayoutBeginRefreshing(null);
        assertTrue(waitFor(() -> polls[0] > 0));
        // The broadcast can arrive before the list redraws. The extra 500 ms of idling lets the
        // posted list update run before the titles are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    @Test
    public void messagesOfTheUserAppearNewestFirstAndOnlyNewerOnesComeOnTheNextPoll() {
        MsgFragment f = loggedInInbox();
        // The seeded messages must appear newest first.
        assertEquals(Arrays.asList("采购单待审核", "新功能上线", "系统维护通知"), titles(f));
        // With the true argument, fastjson keeps the keys in insertion order. The row belongs to
        // the logged-in user's id and has a later time, so the next poll should return it.
        JSONObject m = new JSONObject(true);
        m.put("gid", 91310);
        m.put("u_id", 20001);
        m.put("type", "system");
        m.put("title", "到货提醒");
        m.put("body", "织里童装厂的货已到。");
        m.put("url", "");
        m.put("time", "2024-03-06 08:00:00");
        server.store().table("msgs").add(m);
        poll(f);
        // The new message goes on top and the earlier three keep their order, so the poll added to
        // the list instead of replacing it.
        assertEquals(Arrays.asList("到货提醒", "采购单待审核", "新功能上线", "系统维护通知"), titles(f));
    }

    @Test
    public void batchMarkReadThenBatchDeleteChangeTheList() {
        MsgFragment f = loggedInInbox();
        // batchRead switches the list into a selecting mode. The tap on row 2 then selects that
        // row instead of opening it, and msgDo runs the batch action.
        f.batchRead();
        tapRow(f, 2);   // 系统维护通知
        f.msgDo(88904);
        MsgAdapter a = (MsgAdapter) list(f).getAdapter();
        // Only the selected row becomes read. Row 0 stays unread, which shows that the action is
        // limited to the selection.
        assertTrue(((Msg) a.getItem(2)).getRead());
        assertFalse(((Msg) a.getItem(0)).getRead());
        f.batchDel();
        tapRow(f, 2);
        f.msgDo(88903);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting asks for confirmation in an AlertDialog. Its positive button confirms, and the
        // list then shrinks from three rows to two.
        assertTrue(waitFor(() -> titles(f).size() == 2));
        assertEquals(Arrays.asList("采购单待审核", "新功能上线"), titles(f));
        poll(f);   // 服务器只给上次之后的消息：删掉的不会回来
        assertEquals(Arrays.asList("采购单待审核", "新功能上线"), titles(f));
    }

    @Test
    public void textMessageOpensItsTextLinkOpensItsPageAndPurchaseLinkOpensThePurchase() {
        MsgFragment f = loggedInInbox();
        // The tap on each row opens a different screen depending on the message: row 2 opens a
        // plain text page that shows the body.
        tapRow(f, 2);
        JstMessageTextActivity text = follow(JstMessageTextActivity.class);
        assertTrue(texts(text).contains("今晚22:00至23:00系统维护，期间暂停开单。"));
        tapRow(f, 1);
        JstWebViewActivity web = follow(JstWebViewActivity.class);
        WebView wv = findWebView(web.getWindow().getDecorView());
        // The web page loads the server's message view URL, with the message's gid as the query
        // parameter.
        assertEquals(server.baseUrl() + "/mobile/msg/view.aspx?gid=91302", shadowOf(wv).getLastLoadedUrl());
        tapRow(f, 0);
        // The purchase screen's intent is read from the started activities and launched by hand.
        // This checks the poId extra and that the purchase loads its delivery address.
        Intent po = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PurchaseInfoActivity.class.getName(), po.getComponent().getClassName());
        assertEquals("40301", po.getStringExtra("poId"));
        PurchaseInfoActivity info = launch(PurchaseInfoActivity.class, po);
        assertTrue(waitUntil(() -> "广东省 广州市 越秀区".equals(((TextView) info.findViewById(R.id.purchase_get_addr_txt)).getText().toString()), 8000));
        assertEquals("解放北路1号", ((TextView) info.findViewById(R.id.purchase_get_addrinfo_edit)).getText().toString());
        // Opening a message marks it read in the list's data.
        assertTrue(((Msg) list(f).getAdapter().getItem(0)).getRead());
    }

    /**
     * Searches the view tree depth first and returns the first WebView it finds, or null if there
     * is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private static RecyclerView recycler(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    private void tapItem(Activity a, int i) {
        RecyclerView r = recycler(a);
        // Items load asynchronously, so the test waits until more than i children are laid out.
        // getChildAt indexes the attached child views, not adapter positions.
        assertTrue(waitFor(() -> r.getChildCount() > i));
        r.getChildAt(i).performClick();
    }

    private static List<String> talkTexts(MessageDetialActivity talk) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's data list instead of the views, so rows that are not laid out are
        // counted too.
        for (Object m : ((com.tortarel.mobile.stalls.modules.mixuan.MxDetialAdapter) recycler(talk).getAdapter()).getData())
            out.add(((com.tortarel.mobile.stalls.model.MxDetialItemModel) m).msgContent);
        return out;
    }

    @Test
    public void supplierBannerShowsLatestItemMessageAndOpensTheConversation() {
        MsgFragment f = loggedInInbox();
        // The supplier banner on the messages tab summarises the unread item messages. Tapping it
        // walks from the company list to that company's styles and then to one style's
        // conversation.
        assertTrue(waitFor(() -> texts(f.getActivity()).contains("向杭州潮衣买手店提报新款 2 条未读留言")));
        f.getView().findViewById(R.id.layout_mixuan).performClick();
        MixuanMsgListActivity companies = follow(MixuanMsgListActivity.class);
        assertTrue(waitFor(() -> recycler(companies).getAdapter().getItemCount() == 2));
        assertTrue(waitFor(() -> texts(companies).containsAll(Arrays.asList("杭州潮衣买手店", "广州速品服饰"))));
        tapItem(companies, 0);
        MxKuanMsgListActivity styles = follow(MxKuanMsgListActivity.class);
        assertTrue(waitFor(() -> recycler(styles).getAdapter().getItemCount() == 2));
        assertTrue(waitFor(() -> texts(styles).containsAll(Arrays.asList("法式碎花连衣裙", "LY2024-01", "2"))));
        tapItem(styles, 0);
        MessageDetialActivity talk = follow(MessageDetialActivity.class);
        assertTrue(waitFor(() -> recycler(talk).getAdapter().getItemCount() == 2));
        assertEquals(Arrays.asList("这款有没有米白色？", "想拿50件，能否优惠？"), talkTexts(talk));
        type(talk, R.id.ed_input, "有米白，50件可以打九五折");
        click(talk, R.id.btn_send);
        assertTrue(waitFor(() -> recycler(talk).getAdapter().getItemCount() == 3));
        assertEquals("有米白，50件可以打九五折", talkTexts(talk).get(2));
        assertTrue(texts(talk).contains("3# 测试服装档口"));
        // Opening the conversation marks the received message read in the server store.
        assertTrue(waitFor(() -> server.store().find("mx_msgs", "id", "91371").getBooleanValue("read")));
        // The newest row of the store's mx_msgs table is taken as the message just sent. Its text
        // and item id must match the conversation.
        JSONObject sent = server.store().table("mx_msgs").get(server.store().table("mx_msgs").size() - 1);
        assertEquals("有米白，50件可以打九五折", sent.getString("msg_content"));
        assertEquals("91360", sent.getString("item_spu_id"));
        // 自己的留言可删除
        RecyclerView rows = recycler(talk);
        // The view holder at adapter position 2 must be bound before its delete icon can be found.
        // Only the user's own message shows that icon.
        assertTrue(waitFor(() -> rows.findViewHolderForAdapterPosition(2) != null));
        View del = rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 2));
        assertTrue(sent.getBooleanValue("deleted"));
        // a picture no longer on the phone fails to upload: the loading ends and the user is told
        com.luck.picture.lib.PicturePickerActivity.setSource(Arrays.asList(new java.io.File(app().getCacheDir(), "picker/gone.png").getPath()));
        click(talk, R.id.view_img);
        com.luck.picture.lib.PicturePickerActivity picker = follow(com.luck.picture.lib.PicturePickerActivity.class);
        com.luck.picture.lib.PicturePickerActivity.setSource(null);
        ((ListView) GoodsTest.byClass(picker.getWindow().getDecorView(), ListView.class)).setItemChecked(0, true);
        GoodsTest.byText(picker.getWindow().getDecorView(), "确定").performClick();
        // The result is passed back by hand: the picker's result code and intent are handed to the
        // conversation through its shadow.
        shadowOf(talk).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(waitFor(() -> "图片上传失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // The loading dialog must be closed and no row added, so the failed upload leaves the list
        // at two messages.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void mainScreenRegistersPushAliasAndCompanyTag() {
        login("13800000000", "123456");
        android.content.SharedPreferences p = app().getSharedPreferences("jpush_standin", 0);
        // After login, the main screen registers the logged-in phone number as the push alias and
        // the company id as the only tag. Both are read from the shared preferences written during
        // registration.
        assertTrue(waitFor(() -> "13800000000".equals(p.getString("alias", null))));
        assertEquals(new java.util.HashSet<>(Arrays.asList("10001")), p.getStringSet("tags", null));
        // the push SDK's broadcasts reach the app's receiver; its service answers the SDK's bind action
        android.content.pm.PackageManager pm = app().getPackageManager();
        for (String action : Arrays.asList("REGISTRATION", "MESSAGE_RECEIVED", "NOTIFICATION_RECEIVED", "NOTIFICATION_OPENED", "ACTION_RICHPUSH_CALLBACK", "CONNECTION"))
            assertEquals(action, MyReceiver.class.getName(), pm.queryBroadcastReceivers(new Intent("cn.jpush.android.intent." + action).setPackage(app().getPackageName()), 0).get(0).activityInfo.name);
        // The bind action resolves to MJPushService within the package.
        assertEquals(MJPushService.class.getName(), pm.queryIntentServices(new Intent("cn.jiguang.user.service.action").setPackage(app().getPackageName()), 0).get(0).serviceInfo.name);
    }
}
