/*
 * Shows one picture slot per product color in a FlowLayout, fills the slots from an existing
 * color-to-image JSON, lets the user pick a new local picture for each slot, then uploads the
 * picked pictures to Qiniu one at a time and writes the resulting keys back into that JSON. Each
 * slot ImageView carries its color under tag R.id.img_goods and, once a picture is picked, the
 * local path under tag R.id.img. The hosting activity must forward the picker result to loadImag
 * and call upLoadSkuImgToNiNiu before submitting; the listener then receives the merged JSON. The
 * upload chain advances only from callbacks, so pathArray, urlArray, token and the dialog are
 * shared between its steps.
 */
package com.tortarel.mobile.stalls.modules.goods;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.qiniu.QnUploadHelper;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.utils.PictureSelectorHelper;
import com.tortarel.mobile.stalls.view.FlowLayout.FlowLayout;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

//用来管理商品颜色对应的图片，以及图片的加载和上传七牛
public class SkuImgHolder implements View.OnClickListener {
    private Context context;
    private FlowLayout flowLayout;
    PictureSelectorHelper picPickHeleper;
    private ImageView curSkuImg;
    /**
     * One slot per color, in the order passed to addSkuImgs; all tag lookups and the final JSON
     * merge go through this list.
     */
    private ArrayList<ImageView> imgArray=new ArrayList<>();
    /**
     * Queue of local paths still to upload; the head is removed when its upload starts and put
     * back at the head if that upload fails.
     */
    private ArrayList<String> pathArray=new ArrayList<>();
    private ArrayList<String> urlArray=new ArrayList<>();//上传成功的图片key
    private String token;
    /**
     * Number of paths queued when the run began; together with the current queue size it gives the
     * picture index shown in the progress text.
     */
    private int maxCount;
    /**
     * Maps a color to an image key or full URL; read to show existing pictures and updated in
     * place with the new keys after upload.
     */
    JSONObject colorImgJson=new JSONObject();

    public SkuImgHolder(Context context, FlowLayout flowLayout) {
        this.context=context;
        this.flowLayout=flowLayout;
        picPickHeleper=PictureSelectorHelper.getInstance();
    }

    public void setToken(String token) {
        this.token=token;
    }

    //加载商品的颜色图片布局
    public void addSkuImgs(ArrayList<String> colors) {
        flowLayout.removeAllViews();
        imgArray.clear();
        for (String color: colors){
            ViewGroup v=(ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_goods_pic_2,null);
            TextView tv=v.findViewById(R.id.tv_color_single);
            tv.setText(color);
            ImageView skuImg=v.findViewById(R.id.img_sku);
            skuImg.setOnClickListener(this);
            skuImg.setTag(R.id.img_goods,color);//对应颜色存id.img_goods
            imgArray.add(skuImg);
            flowLayout.addView(v);
        }
        loadExitedPics();
    }

    public void setColorImgJson(JSONObject colorImgJson) {
        this.colorImgJson=colorImgJson;
        loadExitedPics();
    }

    //加载已有的颜色图片
    private void loadExitedPics(){
        if(colorImgJson==null||colorImgJson.isEmpty()){
            return;
        }
        for (ImageView img: imgArray){
            String color= (String) img.getTag(R.id.img_goods);
            if(colorImgJson.containsKey(color)){
                String pic=colorImgJson.getString(color);
                if (!StringUtil.isEmpty(pic)){
                    // Stored values are either full URLs or keys relative to a fixed image host;
                    // only keys get the host prefix.
                    if(!pic.startsWith("http")){
                        pic="https://static.images.example/"+pic;
                    }
                    Glide.with(context).load(pic).into(img);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Remembers the tapped slot so that loadImag, called later with the picker result, knows
        // where the picture goes; the request code is one above the picker's base code.
        curSkuImg=(ImageView)v;
        picPickHeleper.choosePic((Activity)context,1,PictureSelectorHelper.REQUEST_CODE_PICK_PIC+1);
    }

    //加载图片，存储tag(图片路径)
    public void loadImag(String path){
        Glide.with(context).load(path).into(curSkuImg);
        curSkuImg.setTag(R.id.img,path);
    }
    //提交数据前检查，是否全部上传，否则上传
    ProgressDialog dialog;
    public interface OnUpLoadPicsToNiNiuOverListener{
        void onLoadOver(JSONObject colorImgJson);
    }
    OnUpLoadPicsToNiNiuOverListener listener;
    /**
     * Collects the picked paths and starts the chain; if no picture was picked, the listener is
     * called at once with the JSON unchanged.
     */
    public void upLoadSkuImgToNiNiu(OnUpLoadPicsToNiNiuOverListener listener){
        this.listener=listener;
        setPathArray();
        urlArray.clear();
        upPic();
    }

    private void setPathArray(){
        pathArray.clear();
        for (ImageView view: imgArray){
            String path= (String) view.getTag(R.id.img);
            if(!StringUtil.isEmpty(path)){
                pathArray.add(path);
            }
        }
        maxCount=pathArray.size();
    }

    //逐张上传
    private void upPic(){
        if(pathArray.isEmpty()){//上传完成
            if(dialog!=null){
                dialog.dismiss();
            }
            if(listener!=null){
                listener.onLoadOver(getColorImgJson());
            }
        }else{
            if(StringUtil.isEmpty(token)){
                getToken();
            }else if(!StringUtil.isEmpty(token)){
                //移去头第一个上传，返回后继续...
                final String path=pathArray.remove(0);
                QnUploadHelper.uploadPic(path,""+path.hashCode(), token, new QnUploadHelper.UploadCallBack() {
                    @Override
                    public void success(String url) {
                        Log.i("image_uri",url);
                        urlArray.add(url);
                        upPic();
                    }

                    @Override
                    public void fail(String key, ResponseInfo info) {
                        Log.i("key",key+info.error);
                        // The path is put back and the chain stops here; the next submit starts
                        // again with a freshly fetched token.
                        pathArray.add(0,path);//失败，重新放回数组头，等待上传
                        token=null;
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                        DialogJst.showError((Activity) context, "图片上传失败:"+info.error, 3);
                    }
                },getSkuImgOptions());
            }
        }

    }
    //获得七牛token
    private void getToken(){
        JustRequestUtil.post((Activity) context,BaseActivity.URL_DC_DC,"GetQiNiuToken",new RequestCallBack<String>(){
            @Override
            public void onSuccess(String s) {
                token=s;
                upPic();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError((Activity) context, msg, 3);
            }
        });
    }
    private UploadOptions getSkuImgOptions(){
        // The progress text counts from one: with 3 pictures queued, the first upload leaves 2 in
        // the queue, so it reads picture 3-2=1, and a percent of 0.456 shows as 45.60. The
        // cancellation signal always returns false, so an upload is never cancelled through it.
        UploadOptions options =new UploadOptions(null, "",
                true, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                //保留两位小数
                DecimalFormat df = new DecimalFormat("0.00");
                String format=df.format(percent*100);
                showDialog("正在上传第"+(maxCount-pathArray.size())+"张单品图片("+format+"% )");
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return false;
            }
        });
        return options;
    }

    //显示进度
    private void showDialog(String content){
        // Created once and reused across pictures and runs; it is dismissed when the queue empties
        // or an upload fails.
        if(dialog==null) {
            dialog = new ProgressDialog(context);
            dialog.setTitle("");
            dialog.setIndeterminate(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.setMax(100);
        }
        dialog.setMessage(content);
        if (!dialog.isShowing()){
            dialog.show();
        }
    }

    //获取所有的颜色和路径/url，到最后的Json中
    private JSONObject getColorImgJson(){
        for (String url: urlArray){
            for (ImageView img: imgArray){
                String tag= (String) img.getTag(R.id.img);
                if(!StringUtil.isEmpty(tag)){
                    String name=""+tag.hashCode();
                    if (name.equals(url)){
                        String color= (String) img.getTag(R.id.img_goods);
                        colorImgJson.put(color,"/"+url);
                    }
                }
            }
        }
        return colorImgJson;
    }

}
