/*
 * Shows the locally stored messages in a pull-to-refresh list, newest first, and lets the user
 * open, mark read or delete them one at a time or in batches. A pull, also fired once at setup,
 * asks MessageLoadService to update messages; its handler then reloads msgData from the Msg table
 * and passes it to MsgAdapter. The shared state (msgData, selectGid and the two mode flags ckDel
 * and ckRead) reaches the adapter only through listViewFresh, so the list shows a change only
 * after that call. A separate panel is filled from a network request on resume and whenever the
 * fragment becomes visible to the user.
 */
package com.tortarel.mobile.stalls.modules.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.DataBaseUtil;
import com.tortarel.JustErp.lib.logic.util.WebUtils;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.MainActivity;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.JstMessageTextActivity;
import com.tortarel.mobile.stalls.base.JstWebViewActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.model.MxMsgModel;
import com.tortarel.mobile.stalls.modules.mixuan.MixuanMsgListActivity;
import com.tortarel.mobile.stalls.modules.purchase.PurchaseInfoActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Acts as the delegate for its own BGARefreshLayout, so pull-to-refresh and load-more gestures
 * arrive at the two onBGARefreshLayout methods below.
 */
public class MsgFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
	private ListView mListView;
	private BGARefreshLayout mRefreshLayout;
	private MainActivity main;
	private View mView;
	public JustSP mSp;
	private MsgAdapter mAdapter;
	/**
	 * In-memory copy of the Msg table in reverse stored order; loadMessageData replaces the whole
	 * list rather than editing it.
	 */
	private List<Msg> msgData = new ArrayList<Msg>();
	/**
	 * Gids chosen while a batch mode is active; cleared each time a batch mode starts or ends.
	 */
	private List<String> selectGid = new ArrayList<String>();
	/**
	 * While either flag is true, a row tap toggles selection instead of opening the message;
	 * batchDel sets only ckDel, batchRead only ckRead, and batch sets both.
	 */
	private boolean ckDel = false;
	private boolean ckRead = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: processLogic uses mListView and main, which initLayoutView sets up.
		View view = this.initLayoutView(inflater, savedInstanceState);
		this.processLogic(savedInstanceState);
		return view;
	}

	protected View initLayoutView(LayoutInflater inflater,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_msg, null);
		main = (MainActivity) getActivity();
		this.initComponse();
		return mView;
	}

	private void initComponse() {
        mSp = new JustSP(getActivity());
		mListView = (ListView) mView.findViewById(R.id.msg_list_view);
		
		mRefreshLayout = (BGARefreshLayout) mView.findViewById(R.id.mini_refresh);
		mRefreshLayout.setDelegate(this);
		// The refresh header is built with the application context rather than the fragment's
		// activity.
		BGAStickinessRefreshViewHolder stickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(main.getApplicationContext(), true);
		stickinessRefreshViewHolder.setStickinessColor(R.color.top_bg);
		stickinessRefreshViewHolder.setRotateImage(R.drawable.bga_refresh_stickiness);
		mRefreshLayout.setRefreshViewHolder(stickinessRefreshViewHolder);
		// Starts the first update while the view is being built; the result comes back through the
		// handler created in onBGARefreshLayoutBeginRefreshing.
		onBGARefreshLayoutBeginRefreshing(mRefreshLayout);
		mxLayout = mView.findViewById(R.id.layout_mixuan);
		// Stays hidden until getMxMessage gets a successful response.
		mxLayout.setVisibility(View.GONE);
		mxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MixuanMsgListActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			}
		});
		contentText = (TextView) mView.findViewById(R.id.tv_content);
		dateText = (TextView) mView.findViewById(R.id.tv_date);
		flagView = mView.findViewById(R.id.iv_flag);
	}

	protected void processLogic(Bundle savedInstanceState) {
		mAdapter = new MsgAdapter(main);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, String> hashMap;
				// Normal mode: the tapped message is marked read and then opened.
				if (ckDel == false && ckRead == false) {
					Msg msg = msgData.get((int) arg3);
					isRead(msg.getGid());
					// Non-purchase messages whose url holds po_id= after its first character open
					// the purchase page instead. For "a.html?po_id=42&x=1", the substring from
					// "po_id" is "po_id=42&x=1"; the first &-part is "po_id=42", so poId is "42".
					// A url that starts with "po_id=" gives index 0 and is not matched.
					if (msg.getType().equals("purchase") == false) {
						String url = msg.getUrl();
						if (url.indexOf("po_id=") > 0) {
							String u = url;
							int index = url.indexOf("po_id");
							u = u.substring(index);
							String[] arr = u.split("&");
							if (arr.length > 0) {
								String[] s = arr[0].split("=");
								if (s.length > 1) {
									String poId = s[1];
									hashMap = new HashMap<String, String>();
									hashMap.put("poId", poId);
									pageChange("purchase", hashMap);
									return;
								}
							}
						}
					}
					// Anything not sent to the purchase page opens its non-empty url in the web
					// view, or shows the body text and time when the url is empty.
					if (msg.getUrl().length() > 0) {
						hashMap =  new HashMap<java.lang.String, java.lang.String>();
						hashMap.put("webUrl",WebUtils.urlAutoFull(msg.getUrl()));
						pageChange("web_ex", hashMap);
					} else  {
						hashMap =  new HashMap<java.lang.String, java.lang.String>();
						hashMap.put("txt", msg.getBody());
						hashMap.put("time", msg.getTime());
						pageChange("text", hashMap);
					}
				} else {// 批量操作：处理选择逻辑
					// Batch mode: the row's view tag holds its checkbox and gid. Disabled
					// checkboxes ignore taps, and selectGid is changed in step with the checkbox
					// state.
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
				}
				// Reached in both modes; only the purchase branch returns before redrawing.
				listViewFresh();
			}
		});
		loadMessageData();
	}

	private void loadMessageData() {
		DbUtils db = DataBaseUtil.getDb(main);
		try {
			java.util.List<Msg> list = db.findAll(Msg.class);
			// Replaced even when the table is empty or findAll returns null, which leaves an empty
			// list.
			msgData = new ArrayList<Msg>();
			if (list != null && list.size() > 0) {
				// Copies back to front so the last stored row comes first, e.g. stored [A, B, C]
				// gives msgData [C, B, A].
				for (Integer i = list.size() - 1; i >= 0; i--) {
					msgData.add(list.get(i));
				}
				DebugLog.i("msgData:"+String.valueOf(msgData.size()));
			}
			// Redraws and ends the refresh indicator 100 ms later on this thread's handler. If
			// findAll throws, the error is only logged and neither step runs.
			new Handler().postDelayed(new Runnable() {
				@Override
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
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The gid comes from the long-pressed row's view tag. Item id 0 marks that message read
		// and id 1 deletes it.
		MsgAdapter.MsgView msg = (MsgAdapter.MsgView) info.targetView.getTag();
		String gid = msg.gid;
		switch (item.getItemId()) {
		case 0:
			isRead(gid);
			break;
		case 1:
			deleteMsg(gid);
			break;
		}
		return super.onContextItemSelected(item);
	}

	public void batchDel() {
		DebugLog.e("batchDel()");
		// Delete mode starts only if at least one message is already read.
		if (msgData.size() == 0) {
			main.showToast("\u7a7a\u7684\u6d88\u606f\u5217\u8868\uff0c\u65e0\u6cd5\u6267\u884c\u6279\u91cf\u64cd\u4f5c\uff01");
			return;
		}
		boolean have = false;
		for (Msg msg : msgData) {
			if (msg.getRead()) {
				have = true;
				continue;
			}
		}
		if (!have) {
			main.showToast("\u65e0\u53ef\u5220\u9664\u7684\u6d88\u606f\uff08\u672a\u8bfb\u6d88\u606f\u4e0d\u53ef\u6279\u91cf\u5220\u9664\uff09\uff01");
			return;
		}
		ckDel = true;
		ckRead = false;
		selectGid.clear();
		this.listViewFresh();
	}

	public void batchRead() {
		DebugLog.e("batchRead()");
		if (msgData.size() == 0) {
			main.showToast("\u7a7a\u7684\u6d88\u606f\u5217\u8868\uff0c\u65e0\u6cd5\u6267\u884c\u6279\u91cf\u64cd\u4f5c\uff01");
			return;
		}
		// Read mode starts only if at least one message is still unread.
		boolean have = false;
		for (Msg msg : msgData) {
			if (!msg.getRead()) {
				have = true;
				continue;
			}
		}
		if (!have) {
			main.showToast("\u6682\u65e0\u53ef\u4ee5\u8bbe\u4e3a\u5df2\u8bfb\u7684\u6d88\u606f\uff08\u6240\u6709\u6d88\u606f\u5747\u4e3a\u5df2\u8bfb\uff09\uff01");
			return;
		}
		ckDel = false;
		ckRead = true;
		selectGid.clear();
		this.listViewFresh();
	}

	// 批量操作
	public void batch() {
		DebugLog.e("batch()");
		if (msgData.size() == 0) {
			main.showToast("\u7a7a\u7684\u6d88\u606f\u5217\u8868\uff0c\u65e0\u6cd5\u6267\u884c\u6279\u91cf\u64cd\u4f5c\uff01");
			return;
		}
		// Both flags set, so the selection can be used for either marking read or deleting.
		ckDel = true;
		ckRead = true;
		selectGid.clear();
		this.listViewFresh();
	}

	public void batchCanel() {
		batchCanelNoFresh();
		this.listViewFresh();
	}
	/**
	 * Same reset without redrawing, for callers that redraw themselves.
	 */
	public void batchCanelNoFresh() {
		ckDel = false;
		ckRead = false;
		selectGid.clear();
	}
	public void msgDo(int order) {
		boolean have;
		switch (order) {
		// Marks each selected gid read in memory and sends one UPDATE per gid. A database error is
		// logged and the loop moves on to the next gid. The fragment then leaves batch mode.
		case 88904:
			// 登记当前选择的gid，并设为已读
			for (int i = 0; i < selectGid.size(); i++) {
				for (int j = msgData.size() - 1; j >= 0; j--) {
					if (msgData.get(j).getGid().equals(selectGid.get(i))) {
						msgData.get(j).setRead(true);
					}
				}
				try {
					DbUtils db = DataBaseUtil.getDb(getActivity());
					db.execNonQuery(new SqlInfo(
							"UPDATE Msg SET read = 1  WHERE gid=?;",
							selectGid.get(i)));
				} catch (DbException e) {
					DebugLog.i(e.toString());
				}
			}
			listViewFresh();
			batchCanel();
			break;// 批量操作：执行标记为已读操作
		case 88903:
			// With nothing selected, batch mode is simply left and no dialog is shown.
			if (selectGid.size() == 0) {
				batchCanel();
				break;
			}
            // Deletion happens only on the positive button. The negative button does nothing, so
            // batch mode and the selection stay active.
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(main);
			builder.setTitle("\u5220\u9664\u540e\u4e0d\u53ef\u6062\u590d\uff0c\u786e\u8ba4\u5220\u9664\uff1f")
                    .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 删除所有与所选gid相同的记录
                            for (int i = 0; i < selectGid.size(); i++) {
                                // Removing through the iterator lets matching messages be dropped
                                // while msgData is being walked.
                                for (Iterator<Msg> iterator = msgData.iterator(); iterator.hasNext(); ) {
                                    Msg msg = iterator.next();
                                    if (msg.getGid().equals(selectGid.get(i))) {
                                        iterator.remove();
                                    }
                                }
                                try {
                                    DbUtils db = DataBaseUtil.getDb(main);
                                    db.execNonQuery(new SqlInfo("DELETE FROM Msg WHERE gid=?;", selectGid.get(i)));
                                } catch (DbException e) {
                                    DebugLog.i(e.toString());
                                }
                            }
                            listViewFresh();
                            batchCanel();
                        }
                    })
                    .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
			break;// 批量操作：执行删除操作
		// Replaces the selection with the gid of every message in the list.
		case 88906:
			selectGid.clear();
			for (Msg msg : msgData) {
				selectGid.add(msg.getGid());
			}
			listViewFresh();
			break;// 批量操作：全选按钮
		// Toggles each message's gid in the selection, e.g. messages g1, g2, g3 with [g1] selected
		// end with [g2, g3] selected.
		case 88905:
			for (Msg msg : msgData) {
				have = false;
				for (int i = 0; i < selectGid.size(); i++) {
					if (selectGid.get(i).equals(msg.getGid())) {
						have = true;
					}
				}
				if (have) {
					selectGid.remove(msg.getGid());
				} else {
					selectGid.add(msg.getGid());
				}
			}
			listViewFresh();
			break;// 批量操作：反选按钮
		// Leaves batch mode and redraws.
		case 88902:
			batchCanel();
			break;// 批量操作：取消按钮
		}
	}

	public void listViewFresh() {
		mAdapter.updateAdapter(msgData, ckDel, ckRead, selectGid);
	}

	public void isRead(String gid) {
		for (int i = msgData.size() - 1; i >= 0; i--) {
			// Every message with this gid is marked read before DataBaseUtil is given the gid and
			// the list is redrawn.
			if (msgData.get(i).getGid() == gid) {
				msgData.get(i).setRead(true);
			}
		}
		// 更新数据库及主界面未读消息数字
		DataBaseUtil dbUtil = new DataBaseUtil(main);
		dbUtil.updateMsgCount(gid);
		listViewFresh();
	}

	public void deleteMsg(String gid) {
		// Removal walks from the end so that removing index i does not shift the rows still to be
		// checked.
		for (int i = msgData.size() - 1; i >= 0; i--) {
			if (msgData.get(i).getGid() == gid) {
				msgData.remove(i);
			}
		}
		try {
			DbUtils db = DataBaseUtil.getDb(getActivity());
			db.execNonQuery(new SqlInfo("DELETE FROM Msg WHERE gid=?;",
					gid));
		} catch (DbException e) {
			DebugLog.i(e.toString());
		}
		listViewFresh();
	}

	/**
	 * Reloads the list from the database whenever this broadcast action arrives.
	 */
	private BroadcastReceiver msgChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {

			if ("MESSAGE_NEW_NOTIFILE_RESULT".equals(intent.getAction())) {
				loadMessageData();
			}
		}
	};

	private void registerPrintBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("MESSAGE_NEW_NOTIFILE_RESULT");
		main.registerReceiver(msgChangeReceiver, filter);
	}

	/**
	 * Views of the panel above the list; set in initComponse and filled in getMxMessage.
	 */
	private TextView contentText;
	private TextView dateText;
	private View flagView;
	private View mxLayout;
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// The handler belongs to the calling thread, and any message it receives triggers a reload
		// and ends the refresh. The message contents are ignored.
		MessageLoadService.updateMessage(getActivity(), new Handler(){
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
		// Load-more is not supported: the indicator is stopped at once and false is returned.
		mRefreshLayout.endLoadingMore();
		return false;
	}
	
	

	/**
	 * Copies every map entry into a Bundle for the text and purchase pages. The web page instead
	 * receives a HashMap extra named "arguments".
	 */
	public void pageChange(String type, HashMap<String, String> map) {
		Intent intent = new Intent();
		Bundle bl = new Bundle();
		HashMap<String, String> arguments = new HashMap<String, String>();
		
		if (map != null) {
			Set<String> keyset = map.keySet();
			for (Iterator<String> iter = keyset.iterator(); iter.hasNext();) {
				String key = iter.next();
				bl.putString(key, map.get(key));			}
		}
		if (type.equals("web_ex")) {
			String url ="";
			// Takes "webUrl" and falls back to "url" when it is empty. The value is URL-encoded
			// before it is passed on.
			url = map.get("webUrl");
			if (StringUtil.isEmpty(url)) {
				url = map.get("url");
			} 
			arguments.put("url",URLEncoder.encode(url));
			intent = new Intent();
			intent.setClass(getActivity(), JstWebViewActivity.class);
			
			if (arguments != null) {
				intent.putExtra("arguments", arguments);
			}
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			return;
		}
		if (type.equals("text")) {
			intent.setClass(getActivity(), JstMessageTextActivity.class);
		} else if (type.equals("purchase")) {
			intent.setClass(getActivity(), PurchaseInfoActivity.class);
		} 
		intent.putExtras(bl);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}

	private void getMxMessage(boolean forbid) {
		mSp = new JustSP(getActivity());
		// Fetches the latest panel message for the supplier id stored in JustSP.
		JustRequestUtil.postMX(getActivity(), "/open/purchase/msgApi/latestMxMsg?supplierId="+mSp.getUserCID(),"",null,
				new RequestCallBack<MxMsgModel>() {

					@Override
					public void onSuccess(MxMsgModel data) {
						// A successful response shows the panel with the date, company name and
						// unread count. The flag is hidden and the count is drawn in a different
						// color when the count is zero.
						mxLayout.setVisibility(View.VISIBLE);
						dateText.setText(data.updated);
						contentText.setText("\u5411"+data.companyName+"\u63d0\u62a5\u65b0\u6b3e " + data.unreadMsgNum + " \u6761\u672a\u8bfb\u7559\u8a00");
						flagView.setVisibility(data.unreadMsgNum==0 ? View.GONE : View.VISIBLE);
						StringUtil.setSignedTxtSpan(contentText, 0, data.unreadMsgNum==0 ? Color.parseColor("#999999"): Color.parseColor("#FF6400"), 0, data.unreadMsgNum+"");
					}

					@Override
					public void onFailure(int code, String msg) {
						// A failed request hides the whole panel.
						mxLayout.setVisibility(View.GONE);
					}
				}.setforbidLoadingProgress(forbid));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getMxMessage(true);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Refreshes the panel only when the fragment becomes visible, not when it is hidden.
		if(isVisibleToUser){
			getMxMessage(false);
		}
	}
}
