/*
 * Lists styles ranked by sales for a date range, with paging, pull-to-refresh, keyword search and
 * a filter screen. Every query goes through one mutable request bean, mRequestBaseBean. The date
 * buttons, search, refresh, load-more and the filter result each change its fields (most of them
 * reset PageIndex to 1) and then call getSaleData, which posts the bean to the LoadIIdSaleSort
 * report action. A first page replaces the list and later pages are appended, while loadOver
 * settles the refresh and load-more indicators. Tapping a row opens GoodsSaleRecodDetialActivity
 * with the same bean and that row's data, and a scroll listener slides the search bar away as the
 * list moves up.
 */
package com.tortarel.mobile.stalls.modules.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;

import java.util.ArrayList;
import java.util.List;

/*款号热销分析*/
public class GoodsSaleRecordActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Shared query state read at request time; the filter screen returns a replacement object,
     * which takes effect on the next request.
     */
    IIdSaleSortREquestBean mRequestBaseBean;
    private RadioGroup rgroupDate;
    private GoodsSaleRecordAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private String startDate, endDate;
    private RelativeLayout searchLayout;
    /**
     * lastVisiblePosition and lastTop hold the first visible row and its top edge from the
     * previous scroll event, and are used to tell the scroll direction.
     */
    private int lastVisiblePosition;
    private int lastTop = 0;
    /**
     * Accumulated scroll distance that drives the search bar; it is kept between 0 and three times
     * the bar's height, and the bar moves by a third of it.
     */
    int delY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_sale_record);
        init();
        getSaleData();
    }

    private void init() {
        mRequestBaseBean = IIdSaleSortREquestBean.getDefault();
        initTitleLayout(getString(R.string.shangpinxiaoshoujilu));
        ImageView rightImg = (ImageView) findViewById(R.id.iv_right);
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setImageResource(R.drawable.icon_filter_white);
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GoodsSaleRecordActivity.this, GoodsSaleRecordFilterActivity.class);
                intent.putExtra("requestBean", mRequestBaseBean);
                // Request code 10; onActivityResult checks only the result code, not this value.
                startMActivityForResult(intent, 10);
            }
        });

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mRefreshLayout.setColorSchemeResources(R.color.blue_text);
        mRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new GoodsSaleRecordAdapter(this);
        // Bound first because the empty view given by layout id is inflated against the bound
        // RecyclerView.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty);

        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        rgroupDate = (RadioGroup) findViewById(R.id.rgroup_date);
        rgroupDate.setOnCheckedChangeListener(this);
        // Checking today fires onCheckedChanged, which sets a one-day range for today and sends a
        // request.
        rgroupDate.check(R.id.btn_today);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<ReportGoodsReceptionBean> beanList = adapter.getData();
                ReportGoodsReceptionBean bean = beanList.get(position);
                if (bean != null && !StringUtil.isEmpty(bean.i_id)) {
                    // The style number is written into the shared bean before it is passed on, so
                    // the detail screen queries with the current date range and filters plus this
                    // style.
                    mRequestBaseBean.IId = bean.i_id;
                    Intent intent = new Intent(GoodsSaleRecordActivity.this, GoodsSaleRecodDetialActivity.class);
                    intent.putExtra("requestBean", mRequestBaseBean);
                    intent.putExtra("goodsBean", bean);
                    startMActivity(intent);
                }

            }
        });

        EditText searchEdit = (EditText) findViewById(R.id.ed_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (isKeyEnter(i, keyEvent)) {
                    // A search starts again at page 1 with the typed keyword; the other filters
                    // stay as they are.
                    mRequestBaseBean.KeyWord = searchEdit.getText().toString();
                    mRequestBaseBean.PageIndex = 1;
                    getSaleData();
                }

                // Returning true consumes every editor action, not only those that pass
                // isKeyEnter.
                return true;
            }
        });
        searchLayout = (RelativeLayout) findViewById(R.id.layout_search);
        final LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastItem = manager.findLastVisibleItemPosition();
                int count = manager.getItemCount();
                // With one header, this holds when the last adapter position is visible. The bar
                // is then put back at rest and the method returns without updating the direction
                // state or delY.
                if (count - mAdapter.getHeaderLayoutCount() == lastItem) {//如果到最底部，则显示全部
                    Animator.translate(searchLayout, searchLayout.getLeft(), searchLayout.getLeft(),
                            searchLayout.getTop(), searchLayout.getTop(), 0);
                    return;
                }
                int firstItemPos = manager.findFirstVisibleItemPosition();//判断是否向上拉
                boolean isUp = true;
                // Example: if the first visible row goes from 4 to 5, the list moved up; if it
                // goes from 5 to 4, the list moved down.
                if (firstItemPos > lastVisiblePosition) {//最新第一条的position比之前的大，则是向上拉
                    isUp = true;
                    System.out.println("正在上拉");
                } else if (firstItemPos < lastVisiblePosition) {
                    isUp = false;
                    System.out.println("正在下拉");
                } else {
                    // When the first row is the same as before, its top edge decides the
                    // direction: a larger top than last time means the content moved down. lastTop
                    // is refreshed only in this branch.
                    int top = manager.findViewByPosition(firstItemPos).getTop();
                    if (top > lastTop) {
                        isUp = false;
                        System.out.println("正在下拉");
                    } else {
                        isUp = true;
                        System.out.println("正在上拉");
                    }
                    lastTop = top;
                }
                lastVisiblePosition = firstItemPos;//第一条position重新赋值给lastVisiblePosition
                if (isUp) {
                    // Example: for a bar 120 px tall, delY is capped at 360, so the bar moves up
                    // by at most 360 / 3 = 120 px, its full height.
                    delY = delY + dy;
                    if (delY < searchLayout.getHeight() * 3) {
                        Animator.translate(searchLayout, searchLayout.getLeft(), searchLayout.getLeft(),
                                searchLayout.getTop(), searchLayout.getTop() - delY / 3, 0);
                    } else {
                        delY = searchLayout.getHeight() * 3;
                        Animator.translate(searchLayout, searchLayout.getLeft(), searchLayout.getLeft(),
                                searchLayout.getTop(), searchLayout.getTop() - delY / 3, 0);
                    }
                } else {//这是下拉，搜索栏需要显示
                    // dy is negative when scrolling toward the top, so delY shrinks; once it would
                    // drop below 0 it is clamped and the bar returns to rest.
                    delY = delY + dy;
                    if (delY > 0) {
                        Animator.translate(searchLayout, searchLayout.getLeft(), searchLayout.getLeft(),
                                searchLayout.getTop(), searchLayout.getTop() - delY / 3, 0);
                    } else {
                        delY = 0;
                        Animator.translate(searchLayout, searchLayout.getLeft(), searchLayout.getLeft(),
                                searchLayout.getTop(), searchLayout.getTop(), 0);
                    }
                }
                System.out.println("-------" + delY + "------");
            }
        });
        View header = getLayoutInflater().inflate(R.layout.layout_goods_sale_report_search, null);
        // The header repeats the search layout but makes it invisible, so it still takes its space
        // at the top of the list.
        header.findViewById(R.id.layout_search).setVisibility(View.INVISIBLE);
        mAdapter.addHeaderView(header);
    }

    //获取报表数据
    private void getSaleData() {
        List<Object> list = new ArrayList<>();
        // The whole bean is serialized, so the dates, keyword, page, sort order and style number
        // go with every request.
        JSONObject object = (JSONObject) JSONObject.toJSON(mRequestBaseBean);
        list.add(object.toString());
        JustRequestUtil.post(this, "/mobile/service/report/report.aspx", "LoadIIdSaleSort", list, new
                RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        String dataJson = obj.getString("datas");
                        List<ReportGoodsReceptionBean> dataList = JSONObject.parseArray(dataJson,
                                ReportGoodsReceptionBean.class);
                        // loadOver runs before the data is added and uses only the size of this
                        // page.
                        loadOver(dataList.size());
                        //判断按数量销售还是按金钱销售--用以改变单位显示
                        mAdapter.orderByCount = mRequestBaseBean.OrderBy.equals("qty desc");
                        if (mRequestBaseBean.PageIndex == 1) {
                            mAdapter.setNewData(dataList);
                        } else {
                            mAdapter.addData(dataList);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // Undoes the page increment made by onLoadMoreRequested, so a retry asks
                        // for the same page again; page 1 is never decremented.
                        if (mRequestBaseBean.PageIndex > 1) {
                            mRequestBaseBean.PageIndex--;
                        }
                        loadOver(-1);
                        DialogJst.sendShowMessage(GoodsSaleRecordActivity.this, msg, null);
                    }
                });
    }

    /*判断加载更多动画的加载状态-onFail - 服务器错误*/
    protected void loadOver(int size) {
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);//关闭下拉刷新动画
        }
        //size 小于分页数， 关闭加载更多
        if (size < mRequestBaseBean.PageSize) {
            mAdapter.loadMoreEnd();
        }
        //size 小于0，代表请求异常，需报错
        if (size < 0) {
            mAdapter.loadMoreFail();
        }
        //size 等于分页数，表示有可能有下一页
        if (mRequestBaseBean.PageIndex > 1 && size == mRequestBaseBean.PageSize) {
            mAdapter.loadMoreComplete();
        }
    }


    //时间单选选择
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // clearCheck reports -1, which is ignored here; a real selection must also match the
        // group's current checked id.
        if (i != -1 && rgroupDate.getCheckedRadioButtonId() == i) {
            if (i == R.id.btn_today) {
                startDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
                endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
            } else if (i == R.id.btn_yesterday) {
                startDate = DateUtil.getNextDay("yyyy-MM-dd", -1);
                endDate = DateUtil.getNextDay("yyyy-MM-dd", -1);
            } else if (i == R.id.btn_curweek) {
                // "This week" is the last seven days including today (day offsets -6 to 0), and
                // "this month" below is the last 31 days (-30 to 0), both in yyyy-MM-dd.
                startDate = DateUtil.getNextDay("yyyy-MM-dd", -6);
                endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
            } else if (i == R.id.btn_curmonth) {
                startDate = DateUtil.getNextDay("yyyy-MM-dd", -30);
                endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
            }
            mRequestBaseBean.FromDate = startDate;
            mRequestBaseBean.ToDate = endDate;
            mRequestBaseBean.PageIndex = 1;
            getSaleData();
        }
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Only the page is reset; the date range, keyword and other filters stay.
        mRequestBaseBean.PageIndex = 1;
        getSaleData();
    }


    //加载更多
    @Override
    public void onLoadMoreRequested() {
        List<ReportGoodsReceptionBean> beanList = mAdapter.getData();
        // If the list holds fewer rows than one page in total, the first page was already partial,
        // so there is nothing more to load.
        if (beanList.size() < mRequestBaseBean.PageSize) {
            mAdapter.loadMoreEnd();
        } else {
            mRequestBaseBean.PageIndex++;
            getSaleData();
        }
    }


    //处理是否需要刷新列表
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Clearing first makes the check calls below fire onCheckedChanged even when the same
            // button was already selected, because checking an already checked button does
            // nothing.
            rgroupDate.clearCheck();
            // Replaces the shared bean with the one the filter screen returned under
            // "requestModel".
            mRequestBaseBean = (IIdSaleSortREquestBean) data.getSerializableExtra("requestModel");
            //跟时间相对应的单选框菜选中
            if (mRequestBaseBean.FromDate.equals(DateUtil.getNextDay("yyyy-MM-dd", 0)) && mRequestBaseBean
                    .ToDate.equals(DateUtil.getNextDay("yyyy-MM-dd", 0))) {
                // Each of these check calls triggers onCheckedChanged, which writes the same dates
                // back, resets the page and reloads.
                rgroupDate.check(R.id.btn_today);
            } else if (mRequestBaseBean.FromDate.equals(DateUtil.getNextDay("yyyy-MM-dd", -1)) &&
                    mRequestBaseBean.ToDate.equals(DateUtil.getNextDay("yyyy-MM-dd", -1))) {

                rgroupDate.check(R.id.btn_yesterday);

            } else if (mRequestBaseBean.FromDate.equals(DateUtil.getNextDay("yyyy-MM-dd", -6)) &&
                    mRequestBaseBean.ToDate.equals(DateUtil.getNextDay("yyyy-MM-dd", 0))) {
                rgroupDate.check(R.id.btn_curweek);

            } else {
                // A range that matches no button, including the 31-day month range, leaves all
                // buttons unchecked and reloads directly from page 1.
                rgroupDate.clearCheck();
                mRequestBaseBean.PageIndex = 1;
                getSaleData();
            }


        }
    }

}
