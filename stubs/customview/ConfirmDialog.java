/* Stand-in for the update library's ConfirmDialog (the library is not served by any registry): an android.app.Dialog
 * with a title, the content text and the buttons "取消" / "确定"; a button closes the dialog and calls
 * Callback.callback with 0 (cancel) or 1 (confirm). The views are built in code. */
package customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import feature.Callback;

public class ConfirmDialog extends Dialog {
    private final TextView contentText;

    public ConfirmDialog(Context context, final Callback callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView titleText = new TextView(context);
        titleText.setText("提示");
        titleText.setTextSize(18);
        titleText.setGravity(Gravity.CENTER);
        root.addView(titleText);
        contentText = new TextView(context);
        contentText.setPadding(0, pad, 0, pad);
        contentText.setGravity(Gravity.CENTER);
        root.addView(contentText);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        String[] labels = {"取消", "确定"};
        for (int i = 0; i < labels.length; i++) {
            final int which = i;
            Button button = new Button(context);
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (callback != null) callback.callback(which);
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);
        setContentView(root);
    }

    public ConfirmDialog setContent(String content) {
        contentText.setText(content);
        return this;
    }
}
