/*
 * Lets the user drill down through a server-side category tree and pick one entry with no
 * children. Each level is fetched by posting the parent id to "SearchCData" at the base URL from
 * the intent, starting from id "0", and the returned rows fill dataList. Tapping a row pushes it
 * onto mIdList and loads its children. When that request returns no children, the tapped row is
 * sent back with result code 100 and the screen closes. The "回上级" text pops mIdList one level, and
 * the response handler undoes a push whose request failed.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class ErpStoreFrontBillSkuListActivity extends ErpBaseActivity {

	private View backBtn;
	private TextView rightText;
	private TextView titleTxt;
	private ListView mListView;
	/**
	 * Navigation stack of tapped rows. The last entry is the level currently shown, and an empty
	 * stack means the root is shown.
	 */
	private List<NavInfo> mIdList =new ArrayList<NavInfo>();
	
	private MenuAdapter menuAdapter;//菜单一级
	/**
	 * Rows of the level on screen. List positions index into it, and each successful non-empty
	 * response clears and refills it.
	 */
	private List<NavInfo> dataList = new ArrayList<NavInfo>();
	private List<JSONArray> levelList=new ArrayList<JSONArray>();
	private JSONArray menuArr;
	private String jsonStr;
	private String title;
	private String mBaseurl;
	private String mSource;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storefront_bill_skulist);
		initData();
		initComponse();
	    initValue();
	}
	
	private void initData()
	{
		// The launching intent must carry extras: a missing bundle throws here. "title" and
		// "baseurl" drive the header and every request.
		Bundle bd =this.getIntent().getExtras();
    	title=bd.getString("title");
    	jsonStr=bd.getString("jsonStr");
    	mBaseurl=bd.getString("baseurl");
    	mSource=bd.getString("source");
    	
	}
	private void initComponse()
	{
		backBtn = this.findViewById(R.id.top_back_btn);
		titleTxt=(TextView)this.findViewById(R.id.top_title);
		rightText = (TextView) this.findViewById(R.id.right_title_text_view);
		mListView = (ListView) this.findViewById(R.id.phone_menu_list);
		backBtn.setOnClickListener(btnClick);
		rightText.setOnClickListener(btnClick);
		
		mListView .setOnItemClickListener(new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position,
                 long id) {

       	  // The row is pushed before its request goes out, so the handler's pushed check can
       	  // recognise it and remove it again on failure.
       	  NavInfo type_temp =dataList.get(position);
       	  mIdList.add(type_temp);
       	  loadData(type_temp);
       	  
         }
		});
						 
	}
	private void initValue()
	{
		rightText.setText("回上级");
		titleTxt.setText(title);
		//需要默认选择一级
		loadData(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private  void loadData(NavInfo temp_obj){
		
		List<Object> ls =new ArrayList<Object>();	
		ls.clear();
		System.out.print(mBaseurl);
		// The request takes one argument, the parent id. Tapping a row whose value is "12" posts
		// ["12"].
		String id="0";
		if(temp_obj!=null)
			id = temp_obj.getValue();
		ls.add(id);
		// Pushed is computed before the request, so the handler sees the stack as it was at call
		// time. It is true when the call came from a row tap. For a parent reload from the back
		// text, the last entry is the child, so it is normally false.
		final boolean pushed = temp_obj!=null && !mIdList.isEmpty() && mIdList.get(mIdList.size()-1)==temp_obj;
		WMSHttpUtil.postObject( mBaseurl,"SearchCData", ls, this, new Handler(){
				@Override
				public  void handleMessage(Message msg) {
					try{
		                 AjaxInfo jsonObj = (AjaxInfo)msg.obj;
	                	if(jsonObj.IsSuccess){
	                	    JSONArray jsonArray = (JSONArray)jsonObj.Obj;
	                	    if(jsonArray!=null&&jsonArray.size()>0)
	                	    {
			                	 dataList.clear();
			                     for(int i=0;i<jsonArray.size();i++){
			                   	  JSONObject tempObj=jsonArray.getJSONObject(i);
			                   	  NavInfo temp =new NavInfo();
			                   	  temp.setText(tempObj.getString("name"));
			                   	  temp.setValue(tempObj.getString("c_id"));
			                   	  dataList.add(temp);
			                     }
				                 // A new adapter is bound on every non-empty level, over the same
				                 // dataList instance.
				                 menuAdapter = new MenuAdapter(mBaseContext,dataList);
								 mListView.setAdapter(menuAdapter);
								 menuAdapter.changeListData(dataList);
	                	    }else if(temp_obj==null)
	                	    {
	                	    	// An empty root shows an empty list instead of returning a result,
	                	    	// since there is no row to return.
	                	    	dataList.clear();
	                	    	menuAdapter = new MenuAdapter(mBaseContext,dataList);
	                	    	mListView.setAdapter(menuAdapter);
	                	    }else
                	    {
                	    	// A tapped row without children is the final choice: its text goes
                	    	// back as "value" and its id as "index". The row stays on the stack
                	    	// but the activity finishes.
                	    	Intent intent = new Intent();
                	    	intent.putExtra("value", temp_obj.getText());
                	    	intent.putExtra("index", temp_obj.getValue());
                		setResult(100, intent);
                		finish();
                	    }
	                	 }else if(pushed)
	                	 {
	                	 	// The server reported failure, so the tapped row is dropped and the
	                	 	// stack again matches the level still on screen.
	                	 	mIdList.remove(temp_obj);
	                	 }
				   }catch(Exception ex){
					   // The same rollback applies when parsing throws, before the error dialog is
					   // shown.
					   if(pushed)
						   mIdList.remove(temp_obj);
					   DialogJst.showError(mBaseActivity, ex,4);
					   
				   }
			
				}
			
			
	     
	   });
		
	}
	
	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The top back button closes at any depth without setting a result.
			if (v == backBtn) {
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			} else if (v == rightText) {
				
				// An empty stack means the root is shown, so going up closes the screen.
				if (mIdList == null|| mIdList.size() < 1) {
					finish();
					overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
				} else {
					int temp = mIdList.size();
					
					// With stack [A] the parent is the root, so "0" is reloaded and A removed.
					// With stack [A, B] and B shown, A's children are loaded and B is removed,
					// leaving [A].
					if(temp==1)
					{
					  loadData(null);
			          mIdList.remove(temp-1);
					}
					else
					{
						// the last entry is the level being shown; its parent is the one before it
						loadData(mIdList.get(temp-2));
				        mIdList.remove(temp-1);
					}
					
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		// The stack is cleared and view references are dropped before the blank content view
		// replaces the layout.
		mIdList.clear();
		backBtn = null;
		titleTxt=null;
		mListView = null;
	
		setContentView(new View(this.getBaseContext()));
		super.onDestroy();
	}

}
