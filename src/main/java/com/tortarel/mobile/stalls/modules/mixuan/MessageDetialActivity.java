/*
 * Shows the message thread for one item, posts text or a picture to it, and marks the thread read
 * after each load or post. The item arrives as the "model" intent extra, whose itemSpuId and
 * companyId go into the requests. Loading replaces the list and scrolls to its end, while sending
 * appends the message the server returns. A picture goes from the chooser to onActivityResult,
 * then to a Qiniu upload with a token fetched at start, and finally to a message whose msgPic is
 * the uploaded URL.
 */
package com.tortarel.mobile.stalls.modules.mixuan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.qiniu.QnUploadHelper;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.model.MxDetialItemModel;
import com.tortarel.mobile.stalls.model.MxKuanMsgModel;
import com.tortarel.mobile.stalls.utils.PictureSelectorHelper;
import com.tortarel.mobile.stalls.view.superEasyRefreshLayout.SuperEasyRefreshLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDetialActivity extends BaseActivity implements View.OnClickListener {

    private EditText edInput;
    private RecyclerView mRecyclerView;
    /**
     * An empty list is handed to the adapter at start so it has data before the first load
     * replaces it.
     */
    private ArrayList<MxDetialItemModel> datas = new ArrayList<>();
    private MxDetialAdapter mAdapter;
    private SuperEasyRefreshLayout refreshLayout;
    private String itemSpuId;
    private String companyId;
    public PictureSelectorHelper picPickHeleper;
    /**
     * imageUrl holds the local path of the last picked picture until upload; token stays null
     * until GetQiNiuToken succeeds.
     */
    private String imageUrl, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detial);
        edInput = (EditText) findViewById(R.id.ed_input);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layout);
        mAdapter = new MxDetialAdapter(this);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(datas);
        refreshLayout = (SuperEasyRefreshLayout) findViewById(R.id.refreshlayout);
        refreshLayout.setTextViewGone();
        refreshLayout.mRefreshView.showProgressBar();
        refreshLayout.setOnRefreshListener(new SuperEasyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads after a 200 ms delay; getMsgList clears the refreshing state on both
                // success and failure.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMsgList();
                    }
                }, 200);
            }
        });
        findViewById(R.id.view_img).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        picPickHeleper = PictureSelectorHelper.getInstance();
        // The extra must be a MxKuanMsgModel; if it is absent, model is null and reading itemSpuId
        // throws.
        MxKuanMsgModel model = (MxKuanMsgModel) getIntent().getSerializableExtra("model");
        itemSpuId = model.itemSpuId;
        companyId = model.companyId;
        // The adapter needs this id for its delete requests.
        mAdapter.setSuupplierId(companyId);
        getMsgList();
        // The token is fetched up front with the loading indicator suppressed, so a later picture
        // can upload without waiting.
        getQNToken(true);
        setTopData(model);
        initTitleLayout(model.itemName);
    }


    private void setTopData(MxKuanMsgModel item) {
        ImageView ivGoods = (ImageView) findViewById(R.id.iv_goods);
        TextView tvCountUnread = (TextView) findViewById(R.id.tv_count_unread);
        TextView tvCountUnread2 = (TextView) findViewById(R.id.tv_count_unread_2);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_content);
        ImageView ivFlag = (ImageView) findViewById(R.id.iv_flag);

        gotoShowImgActUrl(item.pic, ivGoods);
        tvTitle.setText(item.itemName);
        tvContent.setText(item.styleCode);
        // The flag shows only when checkNum is positive; both unread badges are hidden on this
        // screen.
        ivFlag.setVisibility(item.checkNum > 0 ? View.VISIBLE : View.GONE);
        tvCountUnread.setVisibility(View.GONE);
        tvCountUnread2.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            String content = edInput.getText().toString();
            // Blank input is ignored. Otherwise the field is cleared before the request, so the
            // text is not restored if sending fails.
            if (StringUtil.isEmpty(content)) {
                return;
            }
            edInput.setText("");
            sendMsg(content,"");
        } else {
            // Only btn_send and view_img are registered with this listener, so this branch handles
            // the picture view and opens the chooser.
            picPickHeleper.choosePic(this, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PictureSelectorHelper.REQUEST_CODE_PICK_PIC) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // 取消选择时没有图片
            if (selectList == null || selectList.isEmpty()) {
                return;
            }
            // Only the first selected item is used, and its compressed path is preferred when the
            // chooser compressed it.
            LocalMedia media = selectList.get(0);
            //是否压缩
            if (media.isCompressed()) {
                imageUrl = media.getCompressPath();
            } else {
                imageUrl = media.getPath();
            }
            // If the start-up token request has not succeeded, fetch again with first=false so its
            // success callback performs the upload.
            if (StringUtil.isEmpty(token)) {
                getQNToken(false);
                return;
            }
            upPicToQiniu();
        }
    }

    private void getMsgList() {
        // The query sends lastReadTime with no value and unRead=false; the returned list replaces
        // the adapter data.
        JustRequestUtil.postMX(this, "/open/purchase/msgApi/itemMsgInfo?itemSpuId=" + itemSpuId + "&lastReadTime&unRead=false", "",
                null, new RequestCallBack<ArrayList<MxDetialItemModel>>() {

                    @Override
                    public void onSuccess(ArrayList<MxDetialItemModel> mxDetialItemModels) {
                        refreshLayout.setRefreshing(false);
                        mAdapter.setNewData(mxDetialItemModels);
                        // Scrolls to the last element so the end of the thread is visible, then
                        // reports the thread as read.
                        mRecyclerView.scrollToPosition(mxDetialItemModels.size() - 1);
                        setMsgReaded();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        refreshLayout.setRefreshing(false);
                        DialogJst.sendShowMessage(MessageDetialActivity.this, msg, null);
                    }
                });
    }

    /**
     * Posts one message: text sends pass an empty msgPic, picture sends an empty msgContent. The
     * server's copy is appended, so the list shows it without a reload.
     */
    private void sendMsg(String msgContent,String msgPic) {
        Map<String, String> map = new HashMap<>();
        map.put("supplierId",companyId);
        map.put("itemSpuId",itemSpuId);
        map.put("msgContent",msgContent);
        map.put("msgPic",msgPic);
        JustRequestUtil.postMX(this, "/open/purchase/msgApi/addItemSpuMsg", "",
                map, new RequestCallBack<MxDetialItemModel>() {
                    @Override
                    public void onSuccess(MxDetialItemModel mxDetialItemModel) {
                        mAdapter.addData(mxDetialItemModel);
                        mRecyclerView.scrollToPosition(mAdapter.getData().size() - 1);
                        setMsgReaded();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.sendShowMessage(MessageDetialActivity.this, msg, null);
                    }
                });
    }

    /**
     * Read marker with no visible outcome: both callbacks are empty and loading progress is
     * suppressed, so a failure goes unnoticed.
     */
    private void setMsgReaded() {
        JustRequestUtil.postMX(this, "/open/purchase/msgApi/readItemSpuMsg?itemSpuId=" + itemSpuId, "",
                null, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                    }
                }.setforbidLoadingProgress(true));
    }

    /**
     * first=true is the silent start-up fetch. first=false shows loading progress and uploads the
     * pending picture once the token arrives. Failures are ignored, so token stays unset and the
     * next pick fetches again.
     */
    private void getQNToken(final boolean first) {
        JustRequestUtil.post(this, URL_DC_DC, "GetQiNiuToken",
                new ArrayList<String>(), new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(String s) {
                        token = s;
                        if (!first) {
                            upPicToQiniu();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                }.setforbidLoadingProgress(first));
    }

    private void upPicToQiniu() {
        DialogJst.startLoading(this);
        // Loading starts here. On success the returned key is prefixed with the static host and
        // posted as a picture message. On failure loading stops and a toast is shown.
        QnUploadHelper.uploadPic(imageUrl, DateUtil.timeStamp(), token, new QnUploadHelper.UploadCallBack() {
            @Override
            public void success(String url) {
                String pic = "https://static.stalls.example/" + url;
                sendMsg("",pic);
            }

            @Override
            public void fail(String key, ResponseInfo info) {
                DialogJst.stopLoading();
                showToast("图片上传失败");
            }
        });
    }


}
