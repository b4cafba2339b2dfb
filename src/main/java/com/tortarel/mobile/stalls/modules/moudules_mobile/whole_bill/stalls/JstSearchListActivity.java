/*
 * A picker screen that lists items from a JSON array passed in the "jsonStr" extra and filters
 * them as the user types. It returns the chosen item to the caller with result code 100. initValue
 * reads the title, method and list, and setData builds the parallel NavInfo list and JSON array
 * behind the adapter. For the "选择分销商" title, a 新增 button opens AddDrpActivity. When that returns
 * RESULT_OK, GetDrpList fetches a new list and feeds it back through setData.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.distributor.AddDrpActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class JstSearchListActivity extends MainBaseActivity {
	private ListView mListView;
	private TextView titleTxt,rightText;
	private MenuAdapter menuAdapter;
	private List<NavInfo> mMenuList;
	/**
	 * Filtered rows. Index i here matches index i in mSearchArr, because both are filled together.
	 */
	private List<NavInfo> mSearchList=new ArrayList<NavInfo>();
	private EditText searchEdit;
	private View backBtn;
	/**
	 * menuArr holds the full source array with the same order as mMenuList; mSearchArr holds the
	 * matching subset.
	 */
	private JSONArray menuArr,mSearchArr;
	private String method;
	private JSONArray drpList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		initComponse();
		initValue();
	}

	private void initComponse(){
		backBtn = (View) this.findViewById(R.id.top_back_btn);
		titleTxt = (TextView) this.findViewById(R.id.top_title);
		mListView = (ListView) this.findViewById(R.id.phone_menu_list);
		searchEdit = (EditText)  this.findViewById(R.id.search_keywords_text);
		
		backBtn.setOnClickListener(btnClick);
		mListView.setOnItemClickListener(itemClick);
		searchEdit.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable edit) {
				String value = edit.toString();
				// Clearing the text restores the full list and empties the search state, so clicks
				// map to mMenuList again.
				if(value.length()<1){
					menuAdapter.changeListData(mMenuList);
					mSearchList = new ArrayList<NavInfo>();
					mSearchArr= new JSONArray();
				}else{
					mSearchList = new ArrayList<NavInfo>();
					mSearchArr= new JSONArray();
					// Walks mMenuList and menuArr by the same index, which works because setData
					// builds both from one array.
					for(int i=0;i<mMenuList.size();i++){
						NavInfo nav;
						JSONObject data =menuArr.getJSONObject(i);
						String text = data.getString("text");
						// Plain case-sensitive substring match. For example, typing "A" matches
						// "ABC" but not "abc".
						if(text.indexOf(value)>=0){
							nav = new NavInfo();
							nav.setSpt(false);
							nav.setText(data.getString("text"));
							nav.setValue(data.getString("value"));
							nav.setNav(true);
							mSearchList.add(nav);
							mSearchArr.add(data);
						}
					}
					menuAdapter.changeListData(mSearchList);
				}
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before,int count) {}});
	}
	
	private void initValue(){
		Bundle bd = this.getIntent().getExtras();
		String title = bd.getString("title");
		String jsonStr = bd.getString("jsonStr");
		// The add button appears only when the title is exactly this string, and btnClick tells it
		// apart by reference.
		if(title.equals("选择分销商")){
			rightText = (TextView) this.findViewById(R.id.right_title_text_view);
			rightText.setText("新增");
			rightText.setOnClickListener(btnClick);
		}
		method = bd.getString("method");
		titleTxt.setText(title);
		setData(jsonStr);
	}
	
	/**
	 * Parses the list and replaces the adapter, clearing any search results. On a parse error, the
	 * error dialog is shown and the previous list is kept.
	 */
	private void setData(String jsonStr){
		try{
			List<NavInfo> list = new ArrayList<NavInfo>();
			JSONArray arr = JSONArray.parseArray(jsonStr);
			int size = arr.size();
			if(size>0){
				for(int i=0;i<size;i++){
					NavInfo nav;
					JSONObject data = arr.getJSONObject(i);
					nav = new NavInfo();
					nav.setSpt(false);
					nav.setText(data.getString("text"));
					// Source items keep their id under "key". The full JSON object is also what
					// gets returned on selection.
					nav.setValue(data.getString("key"));
					nav.setNav(true);
					list.add(nav);
				}
			}
			mMenuList = list;
			menuArr = arr;
			menuAdapter = new MenuAdapter(mBaseContext, mMenuList);
			mListView.setAdapter(menuAdapter);
			mSearchList = new ArrayList<NavInfo>();
			mSearchArr = new JSONArray();
		}catch(Exception e){
			DialogJst.showError(mBaseActivity, e, 3);
		}
	}
	
	/**
	 * Picks the row from the filtered list while it has entries, otherwise from the full list. It
	 * then waits 200 ms before returning.
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> groupView, View view,int postion, long id) {
			NavInfo infos;
			JSONObject objs;
			if (mSearchList.size() > 0) {
				infos = mSearchList.get(postion);
				objs=mSearchArr.getJSONObject(postion);
			} else {
				infos = mMenuList.get(postion);
				objs=menuArr.getJSONObject(postion);
			}
			final JSONObject obj = objs;
			final NavInfo info = infos;
			Handler x = new Handler();
            x.postDelayed(new Runnable() {
                @Override
                public void run() {
                	Intent intent = new Intent();
    				intent.putExtra("index", info.getHref());
    				intent.putExtra("method", method);
    				// The caller receives the method extra back along with the selected item's
    				// full JSON text.
    				intent.putExtra("value", obj.toJSONString());
    				// Result code 100 carries the selection; the back button finishes without
    				// setting a result.
    				setResult(100, intent);
    				finish();
    				overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
                }
            }, 200);
		}
	};
	
	View.OnClickListener btnClick = new View.OnClickListener() {
		public void onClick(View view) {
			if(view == backBtn){
				finish();
				overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
			}else if(view == rightText){
				Intent intent = new Intent(JstSearchListActivity.this,AddDrpActivity.class); 
				// Request code 99 is the one onActivityResult checks before reloading the list.
				startActivityForResult(intent, 99);
				overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
			}
		}
	};
	
	protected void onDestroy(){
		backBtn = null;
		titleTxt = null;
		searchEdit = null;
		mListView = null;
		// Releases the view references and swaps in an empty content view before the superclass
		// teardown.
		setContentView(new View(getBaseContext()));
		super.onDestroy();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode ==99&&resultCode==RESULT_OK){
			GetDrpList();
		}
       
    } 
	
	private void GetDrpList(){
		// Posts GetDrpList with no arguments. The Handler receives an AjaxInfo in msg.obj, and
		// only a successful reply with a non-null object is passed on.
		WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "GetDrpList",null,JstSearchListActivity.this,
	            new Handler(){
	                public void handleMessage(Message msg) {
	                    try {
	                        AjaxInfo jsonObj = (AjaxInfo) msg.obj;
	                        if(jsonObj.IsSuccess){
	                        	JSONObject s =(JSONObject) jsonObj.Obj;
	                        	if(s!=null){
	                        		// The "data" field is parsed as a new list, which replaces the
	                        		// adapter and resets any filter.
	                        		setData(s.getString("data"));
	                        	}
	                        }
	                    }catch (Exception ex){
	                    	DialogJst.showError(mBaseActivity, ex, 4);
	                    }
	                }
	            });
	}
}
