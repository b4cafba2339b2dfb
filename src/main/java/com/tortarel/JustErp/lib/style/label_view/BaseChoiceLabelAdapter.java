/*
 * Holds label items together with one LabelView built for each item, matched by index, and keeps
 * each item's choice flag in step with its view on every click. setItemList copies the items and
 * rebuilds the views through createView, so it must run before the views are added to a layout.
 * Clicks follow choiceSchema, with single choice or toggling, and then notify the optional
 * listener. Choice queries read only the items' flags.
 */
package com.tortarel.JustErp.lib.style.label_view;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签选择Adapter基类
 */
public abstract class BaseChoiceLabelAdapter<T extends ILabelItem> {
    /**
     * Index i here matches index i in mViewList, because initViewList rebuilds the views from this
     * list.
     */
    private List<T> mItemList = new ArrayList<>();
    private List<LabelView> mViewList = new ArrayList<>();
    private LabelChoiceSchema choiceSchema = LabelChoiceSchema.SINGLE;
    /**
     * Used only in SINGLE mode to clear the previous choice; clearChecked does not reset it.
     */
    private LabelView mChoiceView;
    private OnItemClickListener onItemClickListener;

    /**
     * 获取数量
     */
    public int getCount() {
        return mItemList.size();
    }


    public T getItem(int position){
        return mItemList.get(position);
    }

    public void setChoiceSchema(LabelChoiceSchema choiceSchema) {
        this.choiceSchema = choiceSchema;
    }

    public LabelView getView(int position) {
        return mViewList.get(position);
    }


    public void setItemList(List<T> itemList) {
        mItemList.clear();
        // The caller's list is copied, so changing it later does not affect this adapter until
        // setItemList is called again.
        mItemList.addAll(itemList);
        initViewList();
    }

    public void initViewList() {
        mViewList.clear();
        for (int i = 0; i < mItemList.size(); i++) {
            LabelView labelView = createView(getItem(i));
            labelView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The tag links the view back to its item, and both the click handler and
            // updateItemView read it.
            labelView.setTag(getItem(i));
            // The listener is read when a click happens, so setChoiceSchema and
            // setOnItemClickListener still take effect after the views are built.
            labelView.setOnClickListener(onClickListener);
            mViewList.add(labelView);
        }
    }

    /**
     * Updates the view's look and the item's flag together so that getChoiceList matches what is
     * on screen.
     */
    private void updateItemView(LabelView view, boolean isChoice) {
        view.updateChoice(isChoice);
        ILabelItem labelItem = (ILabelItem)view.getTag();
        labelItem.setChoice(isChoice);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LabelView view = (LabelView)v;
            ILabelItem item = (ILabelItem)view.getTag();

            switch (choiceSchema) {
                case SINGLE:
                    // Clicking the chosen label again clears it and then chooses it again, so one
                    // label always stays chosen after the first click.
                    if (mChoiceView != null)
                        updateItemView(mChoiceView, false);

                    updateItemView(view, true);
                    mChoiceView = view;
                    break;
                case MULTIPLE:
                    if (item.isChoice()) {
                        updateItemView(view, false);
                    } else {
                        updateItemView(view, true);
                    }
                    break;
            }

            // Called after the choice state has changed, so the listener sees the new isChoice
            // value.
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(item);
        }
    };

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * 初始化Item View
     */
    public abstract LabelView createView(final T item);

    /**
     * 清空所有选中状态
     */
    public void clearChecked() {
        for (LabelView view : mViewList) {
            updateItemView(view, false);
        }
    }

    /**
     * 获取已选列表
     */
    public List<T> getChoiceList() {
        List<T> choiceList = new ArrayList<>();
        for (T item : mItemList) {
            if (item.isChoice())
                choiceList.add(item);
        }
        return choiceList;
    }

    /**
     * 获取已选值列表
     */
    public List<String> getChoiceValueList() {
        List<String> choiceList = new ArrayList<>();
        for (T item : mItemList) {
            if (item.isChoice())
                choiceList.add(item.getValue());
        }
        return choiceList;
    }

    public interface OnItemClickListener {
        void onItemClick(ILabelItem item);
    }

}
