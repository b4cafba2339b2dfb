/*
 * Backs a list of categories, showing each category's name and, for non-parent categories, a
 * button. getView inflates item_category only for a new row and keeps its views in a Holder stored
 * as the row's tag, then binds the model at that position. Every button sends its clicks to the
 * adapter's onClick, which passes the button to the listener set through setOnAddCategoryListener.
 * notifyData swaps in a new list and redraws.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.CategoryModel;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    private ArrayList<CategoryModel> models;
    private Context context;


    public CategoryAdapter(Context context, ArrayList<CategoryModel> models) {
        inflater = LayoutInflater.from(context);
        this.models = models;
       this.context=context;
    }

    /**
     * The adapter keeps the caller's list object itself, so later changes to that list show up on
     * the next redraw.
     */
    public void notifyData(ArrayList<CategoryModel> models) {
        this.models = models;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked to read from it.
        return models != null ? models.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the model; code that needs the CategoryModel has to index the
        // list itself.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Rows are recycled: a reused view already carries its Holder in the tag, so inflating and
        // findViewById run only once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_category, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.bindView(models.get(position));
        return convertView;
    }

    public class Holder {
        public TextView nameText;
        public Button nameBtn;
        public Holder(View convertView) {
            nameText = (TextView) convertView.findViewById(R.id.tv_name);
            nameBtn = (Button)convertView.findViewById(R.id.ed_name);
        }
        public void bindView(final CategoryModel model){
            nameText.setText(model.name);
            // Visibility is set in both branches because a recycled row may have hidden the button
            // for an earlier parent category.
            if(model.is_parent){
                nameBtn.setVisibility(View.GONE);
            }else{
                nameBtn.setVisibility(View.VISIBLE);
            }
            // The tag is reset on every bind so that a recycled button refers to the model it now
            // shows, not the one from its previous row.
            nameBtn.setTag(model);
            nameBtn.setOnClickListener(CategoryAdapter.this);
            // Falls back to the prompt "+ 自定义类目名" when no bound name is set, so a recycled button
            // never keeps an old row's label.
            if(!StringUtil.isEmpty(model.bind_name)){
                nameBtn.setText(model.bind_name);
            }else{
                nameBtn.setText("+ 自定义类目名");
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Clicks made before any listener is set are ignored.
        if(onAddCategoryListener!=null){
            onAddCategoryListener.onAddCategory((Button)v);
        }

    }
    OnAddCategoryListener onAddCategoryListener;

    public interface  OnAddCategoryListener{
        void onAddCategory(Button v);
    }
    public void setOnAddCategoryListener(OnAddCategoryListener onAddCategoryListener) {
        this.onAddCategoryListener = onAddCategoryListener;
    }
}
