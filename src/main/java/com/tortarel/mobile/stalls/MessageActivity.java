/*
 * Shows the locally stored messages, refreshes them from the server on pull-down, and lets the
 * user open, mark read or delete messages one at a time or in batches. A pull-down asks
 * MessageLoadService to update messages. When its handler fires, loadMessageData rereads the Msg
 * table into msgData, and a MESSAGE_NEW_NOTIFILE_RESULT broadcast triggers the same reread.
 * msgData, selectGid and the two mode flags are the shared state, and listViewFresh hands all four
 * to MsgAdapter to redraw. The batch entry methods switch selection mode on, msgDo applies the
 * chosen order, and batchCanel leaves the mode.
 */
package com.tortarel.mobile.stalls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.DataBaseUtil;
import com.tortarel.JustErp.lib.logic.util.WebUtils;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JstMessageTextActivity;
import com.tortarel.mobile.stalls.base.JstWebViewActivity;
import com.tortarel.mobile.stalls.modules.fragment.MessageLoadService;
import com.tortarel.mobile.stalls.modules.fragment.MsgAdapter;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MessageActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Messages in display order, which is the reverse of the order findAll returns.
     * loadMessageData replaces this list with a new one, so don't keep references to an old list.
     */
    private List<Msg> msgData = new ArrayList<Msg>();
    /**
     * Gids of the rows checked in selection mode. Cleared when entering or leaving any mode, but
     * not when the list is reloaded.
     */
    private List<String> selectGid = new ArrayList<String>();
    /**
     * Selection-mode flags passed to MsgAdapter. batchDel sets only ckDel, batchRead only ckRead,
     * and batch sets both. If either is true, a row tap toggles its checkbox instead of opening
     * the message.
     */
    private boolean ckDel = false;
    private boolean ckRead = false;
    private MsgAdapter mAdapter;
    private BGARefreshLayout mRefreshLayout;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);


        // The view lookups must come before processLogic, which sets the adapter on mListView.
        initComponse();
        processLogic(savedInstanceState);
    }

    private void initComponse() {

        initTitleLayout("消息");
        mListView = (ListView) findViewById(R.id.msg_list_view);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mini_refresh);
        mRefreshLayout.setDelegate(this);

        BGAStickinessRefreshViewHolder stickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(this, true);
        stickinessRefreshViewHolder.setStickinessColor(R.color.top_bg);
        stickinessRefreshViewHolder.setRotateImage(R.drawable.bga_refresh_stickiness);
        mRefreshLayout.setRefreshViewHolder(stickinessRefreshViewHolder);
        // Starts a server update at once; its handler reloads from the database when
        // MessageLoadService answers.
        onBGARefreshLayoutBeginRefreshing(mRefreshLayout);

    }

    protected void processLogic(Bundle savedInstanceState) {

        mAdapter = new MsgAdapter(MessageActivity.this);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // In any selection mode a tap toggles the row's checkbox and mirrors it in
                // selectGid. Rows whose checkbox the adapter disabled ignore the tap.
                if (ckDel || ckRead) {
                    MsgAdapter.MsgView msg = (MsgAdapter.MsgView) arg1.getTag();

                    if (msg.cb.isEnabled()) {
                        if (msg.cb.isChecked()) {
                            msg.cb.setChecked(false);
                            selectGid.remove(msg.gid);
                        } else {
                            msg.cb.setChecked(true);
                            selectGid.add(msg.gid);
                        }
                    }

                } else {
                    // The row id is used as the index into msgData, so the adapter's ids must
                    // match list positions.
                    Msg msg = msgData.get((int) arg3);
                    isRead(msg.getGid());//标记成已读


                    // For non-purchase messages whose url contains po_id= after its first
                    // character, the purchase page opens instead. For example, "a?po_id=42&b=1"
                    // gives "po_id=42&b=1", then "po_id=42", then poid "42". A url with no value
                    // after = falls through to the checks below.
                    if (!msg.getType().equals("purchase")) {
                        String url = msg.getUrl();
                        if (url.indexOf("po_id=")>0){
                            int idIndex = url.indexOf("po_id");
                            String[] arr = url.substring(idIndex).split("&");

                            if (arr.length>0){
                                String[] pos = arr[0].split("=");
                                if (pos.length>1){
                                    String poid = pos[1];
                                    HashMap<String, String> args = new HashMap<String, String>();
                                    args.put("poId", poid);
                                    pageChange("purchase", args);
                                    return;
                                }
                            }
                        }
                    }





                    // An empty url shows the body and time on the text page. Any other url is
                    // completed by WebUtils.urlAutoFull and opened on the web page.
                    if (msg.getUrl().length() > 0) {
                        HashMap<String, String> args = new HashMap<String, String>();
                        args.put("webUrl", WebUtils.urlAutoFull(msg.getUrl()));
                        pageChange("web_ex", args);
                    } else {
                        HashMap<String, String> args = new HashMap<String, String>();
                        args.put("txt", msg.getBody());

                        args.put("time", msg.getTime());
                        pageChange("text", args);
                    }
                }
                // Redraws so the read state set by isRead, or the new checkbox state, is shown.
                listViewFresh();
            }
        });
        // Loads stored messages right away without waiting for the server update. The receiver
        // registered here must be unregistered in onDestroy.
        loadMessageData();
        registerPrintBroadcast();
    }


    /**
     * Rereads every Msg row from the local database and rebuilds msgData in reverse, e.g. rows
     * [m1, m2, m3] become [m3, m2, m1].
     */
    private void loadMessageData() {
        DbUtils db = DataBaseUtil.getDb(this);
        try {
            List<Msg> list = db.findAll(Msg.class);
            msgData = new ArrayList<Msg>();
            if (list != null && list.size() > 0) {
                for (Integer i = list.size() - 1; i >= 0; i--) {
                    this.msgData.add(list.get(i));
                }
                DebugLog.i("msgData:" + String.valueOf(this.msgData.size()));
            }
            // Redraws and stops the refresh spinner after a 100 ms delay on the main thread. A
            // DbException skips this step and is only logged.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    listViewFresh();
                    mRefreshLayout.endRefreshing();
                }
            }, 100);

        } catch (DbException e) {
            DebugLog.i(e.toString());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The gid comes from the MsgAdapter.MsgView tag on the pressed row; menu item 0 marks it
        // read and item 1 deletes it.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        MsgAdapter.MsgView view = (MsgAdapter.MsgView) info.targetView.getTag();
        String gid = view.gid;
        switch (item.getItemId()) {
            case 0:
                //标为已读
                isRead(gid);
                break;
            case 1:
                //删除
                deleteMsg(gid);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Enters delete-selection mode only when at least one message is already read, because unread
     * messages can't be batch-deleted, as the toast says.
     */
    public void batchDel() {
        DebugLog.e("batchDel()");

        if (msgData.size() == 0) {
            showToast("空的消息列表，无法执行批量操作！");
            return;
        }
        boolean have = false;
        for (Msg item : msgData) {
            if (item.getRead()) {
                have = true;
            }
        }
        if (!have) {
            showToast("无可删除的消息（未读消息不可批量删除）！");
            return;
        }


        ckDel = true;
        ckRead = false;
        selectGid.clear();
        listViewFresh();
    }

    /**
     * Enters read-selection mode only when at least one message is still unread.
     */
    public void batchRead() {
        DebugLog.e("batchRead()");
        if (msgData.size() == 0) {
            showToast("空的消息列表，无法执行批量操作！");
            return;
        }
        boolean have = false;
        for (Msg item : msgData) {
            if (!item.getRead()) {
                have = true;
            }
        }
        if (!have) {
            showToast("暂无可以设为已读的消息（所有消息均为已读）！");
            return;
        }


        ckDel = false;
        ckRead = true;
        selectGid.clear();
        listViewFresh();
    }

    /**
     * Enters the combined mode with both flags set; the only requirement is a non-empty list.
     */
    public void batch() {
        DebugLog.e("batch()");
        if (msgData.size() == 0) {
            showToast("空的消息列表，无法执行批量操作！");
            return;
        }

        ckDel = true;
        ckRead = true;
        selectGid.clear();
        listViewFresh();
    }

    /**
     * Leaves any selection mode and redraws. batchCanelNoFresh does the same without redrawing,
     * for callers that refresh on their own.
     */
    public void batchCanel() {
        this.batchCanelNoFresh();
        this.listViewFresh();
    }

    public void batchCanelNoFresh() {
        ckDel = false;
        ckRead = false;
        selectGid.clear();
    }

    /**
     * Applies a batch order to the current selection; the codes match the case comments below, and
     * an unknown code does nothing.
     */
    public void msgDo(int order) {
        switch (order) {
            case 88906:
                //全选
                selectGid.clear();
                for (Msg msg : msgData) {
                    selectGid.add(msg.getGid());
                }
                listViewFresh();
                break;
            case 88905:
                //反选
                for (Msg msg : msgData) {
                    // Each message's gid is removed if selected and added if not, e.g. messages A,
                    // B, C with [A] selected become [B, C].
                    Boolean have = false;
                    for (int i = 0; i < selectGid.size(); i++) {
                        if (selectGid.get(i).equals(msg.getGid())) {have = true;}
                    }
                    if (have) {
                        selectGid.remove(msg.getGid());
                    } else {
                        selectGid.add(msg.getGid());
                    }
                }

                listViewFresh();
                break;
            // Marks each selected message read both in msgData and with an UPDATE on the Msg
            // table. A failed update is logged and the loop moves on to the next gid.
            case 88904:
                //批量已读
                for (int i = 0; i < selectGid.size(); i++) {
                    for (int j = msgData.size() - 1; j >= 0; j--) {
                        if (msgData.get(j).getGid().equals(selectGid.get(i))) {
                            msgData.get(j).setRead(true);
                        }
                    }
                    try {
                        DbUtils db = DataBaseUtil.getDb(this);
                        db.execNonQuery(new SqlInfo("UPDATE Msg SET read = 1  WHERE gid=?;", selectGid.get(i)));//更新当前状态
                    } catch (DbException e) {
                        DebugLog.i(e.toString());
                    }

                }
                listViewFresh();
                // batchCanel clears selectGid and leaves the mode, so the selection is gone after
                // this order.
                batchCanel();
                break;
            // Delete order: an empty selection just leaves selection mode. Otherwise nothing is
            // removed until the dialog is confirmed.
            case 88903:
                if (selectGid.size() == 0) {

                    batchCanel();
                    return;
                }

                new AlertDialog.Builder(this)
                        .setTitle("删除后不可恢复，确认删除？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {  // 显示确认按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //执行数据库批量删除操作
                                for (int i = 0; i < selectGid.size(); i++) {
                                    // Removal goes through the iterator so msgData can be changed
                                    // while it is walked; the database row for the same gid is
                                    // deleted afterwards.
                                    Iterator<Msg> iter = msgData.iterator();
                                    while (iter.hasNext()) {
                                        Msg msg = iter.next();
                                        if (msg.getGid().equals(selectGid.get(i))) {
                                            iter.remove();
                                        }
                                    }
                                    try {
                                        DbUtils db = DataBaseUtil.getDb(MessageActivity.this);
                                        db.execNonQuery(new SqlInfo("DELETE FROM Msg WHERE gid=?;", selectGid.get(i)));
                                    } catch (DbException e) {
                                        DebugLog.i(e.toString());
                                    }
                                }
                                listViewFresh();
                                batchCanel();
                            }

                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog, so selection mode and selectGid stay as they
                    // were.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

                break;
            case 88902:
                batchCanel();
                break;

        }
    }

    /**
     * The one redraw path: the adapter gets the current list, both mode flags and the selected
     * gids.
     */
    public void listViewFresh() {
        mAdapter.updateAdapter(msgData, ckDel, ckRead, selectGid);
    }

    /**
     * Marks a message read in memory, then saves the change through DataBaseUtil.updateMsgCount
     * instead of the SQL UPDATE used by the batch order.
     */
    public void isRead(String gid) {
        //标记成已读
        for (Integer j = msgData.size() - 1; j >= 0; j--) {
            if (msgData.get(j).getGid() == gid) {
                msgData.get(j).setRead(true);
            }
        }
        DataBaseUtil dbUtil = new DataBaseUtil(this);
        dbUtil.updateMsgCount(gid);
        listViewFresh();

    }

    /**
     * Removes one message from msgData and deletes its row; a DbException is logged and the list
     * is still redrawn.
     */
    public void deleteMsg(String gid) {
        for (int j = msgData.size() - 1; j >= 0; j--) {
            if (msgData.get(j).getGid() == gid) {
                msgData.remove(j);
            }
        }
        try {
            DbUtils db = DataBaseUtil.getDb(this);
            db.execNonQuery(new SqlInfo("DELETE FROM Msg WHERE gid=?;", gid));
        } catch (DbException e) {
            DebugLog.i(e.toString());
        }
        listViewFresh();
    }

    private void registerPrintBroadcast() {

        // 注册广播接收者
        IntentFilter filter = new IntentFilter();
        // This action string must match the one the receiver below checks.
        filter.addAction("MESSAGE_NEW_NOTIFILE_RESULT");
        registerReceiver(msgChangeReceiver, filter);
    }

    /**
     * 接收新消息广播并重新加载消息列表
     */
    private BroadcastReceiver msgChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("MESSAGE_NEW_NOTIFILE_RESULT".equals(intent.getAction())) {
                loadMessageData();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in processLogic, pairing the two calls.
        unregisterReceiver(msgChangeReceiver);
        super.onDestroy();

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The handler is bound to the thread that creates it, here the main thread, so
        // loadMessageData can touch the views.
        MessageLoadService.updateMessage(this, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                loadMessageData();
                mRefreshLayout.endRefreshing();
            }

        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Loading more is not supported: it ends at once and returns false.
        mRefreshLayout.endLoadingMore();
        return false;
    }

    /**
     * 跳转到某个页面
     *
     * @param type    目标页面类别，如 web_ex、text、purchase
     * @param argsMap 其它参照，其它参照的数据以key-value格式传入
     */

    public void pageChange(String type, HashMap<String, String> argsMap) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // Only the web_ex branch uses this map; other types get the bundle instead.
        HashMap<String, String> argument = new HashMap<String, String>();

        if (argsMap != null) {
            for (String key : argsMap.keySet()) {
                bundle.putString(key, argsMap.get(key));
            }
        }

        if (type.equals("web_ex")) {
            String url = argsMap.get("webUrl");

            // Falls back to the url key when webUrl is empty, so callers may pass either key.
            if (StringUtil.isEmpty(url)) {
                url = argsMap.get("url");
            }
            // The url is URL-encoded and passed in a HashMap extra named arguments, not in the
            // bundle.
            argument.put("url", URLEncoder.encode(url));

            intent = new Intent();
            intent.setClass(this, JstWebViewActivity.class);
            if (argument != null) {
                intent.putExtra("arguments", argument);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else {
            // Only text gets a target class in this branch; for other types such as purchase, the
            // intent carries just the bundle extras.
            if (type.equals("text")) {
                intent.setClass(this, JstMessageTextActivity.class);
            }
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    }
}
