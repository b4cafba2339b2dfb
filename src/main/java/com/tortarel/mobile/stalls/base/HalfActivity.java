package com.tortarel.mobile.stalls.base;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.mobile.stalls.R;

/**
 * Base of the sheet screens. The window keeps the screen below visible through a dimmed backdrop
 * (tapping the backdrop closes the sheet) and the sheet sits at the bottom at its content's
 * height, or fills the window when fullScreen is set. Started with "isHalfTran" = false it is a
 * plain opaque full screen. The sheet has its own title bar (top_back_btn, top_title, and the
 * hidden top_add_btn / tv_right a subclass may show), and addContent puts the screen's layout
 * below it. The translucent look needs a translucent window theme in the manifest.
 */
public class HalfActivity extends BaseActivity {
    /** 面板占满窗口高度；须在 super.onCreate 之前设置 */
    public boolean fullScreen = false;
    /** 半透明背景（取 intent 的 "isHalfTran"，缺省为 true） */
    protected boolean isHalfTran = true;
    private FrameLayout mContent;
    private View mTitleBar;
    private TextView mTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHalfTran = getIntent().getBooleanExtra("isHalfTran", isHalfTran);
        boolean full = fullScreen || !isHalfTran;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(isHalfTran ? 0x80000000 : Color.WHITE);
        if (isHalfTran) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
        LinearLayout sheet = new LinearLayout(this);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        // 面板自己吃掉点击，避免点到面板空白处也关闭
        sheet.setClickable(true);
        root.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                full ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mTitleBar = createTitleBar();
        sheet.addView(mTitleBar);
        mContent = new FrameLayout(this);
        sheet.addView(mContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                full ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, full ? 1 : 0));
        setContentView(root);
    }

    private View createTitleBar() {
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        FrameLayout bar = new FrameLayout(this);
        bar.setBackgroundColor(Color.WHITE);
        bar.setMinimumHeight(48 * dp);

        TextView back = new TextView(this);
        back.setId(R.id.top_back_btn);
        back.setText("〈");
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        back.setGravity(Gravity.CENTER);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        bar.addView(back, new FrameLayout.LayoutParams(48 * dp, 48 * dp, Gravity.START | Gravity.CENTER_VERTICAL));

        mTitleText = new TextView(this);
        mTitleText.setId(R.id.top_title);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleText.setTextColor(Color.BLACK);
        bar.addView(mTitleText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ImageView add = new ImageView(this);
        add.setId(R.id.top_add_btn);
        add.setImageResource(android.R.drawable.ic_input_add);
        add.setScaleType(ImageView.ScaleType.CENTER);
        add.setVisibility(View.GONE);
        bar.addView(add, new FrameLayout.LayoutParams(48 * dp, 48 * dp, Gravity.END | Gravity.CENTER_VERTICAL));

        TextView right = new TextView(this);
        right.setId(R.id.tv_right);
        right.setPadding(12 * dp, 0, 12 * dp, 0);
        right.setGravity(Gravity.CENTER);
        right.setVisibility(View.GONE);
        bar.addView(right, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 48 * dp, Gravity.END | Gravity.CENTER_VERTICAL));
        return bar;
    }

    /** 把页面布局放到标题栏下方 */
    public void addContent(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, mContent, true);
    }

    /** 把代码创建的控件放到标题栏下方（占满面板剩余空间） */
    public void addContent(View view) {
        mContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTitleText(String title) {
        mTitleText.setText(title);
    }

    /**
     * A half-height sheet whose screen never sets a title and shows neither right-hand button
     * (e.g. a menu sheet with its own header) hides the title bar.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isHalfTran && !fullScreen && mTitleText.getText().length() == 0
                && findViewById(R.id.top_add_btn).getVisibility() != View.VISIBLE
                && findViewById(R.id.tv_right).getVisibility() != View.VISIBLE) {
            mTitleBar.setVisibility(View.GONE);
        }
    }

    public void close() {
        finish();
    }
}
