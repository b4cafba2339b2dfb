/* Stand-in picker screen for the PictureSelector stand-in (register it in the manifest): a ListView of the image and/or
 * video files in <cache dir>/picker (or of the paths given to setSource), checkable up to the maximum; "确定" returns
 * the checked files as RESULT_OK (read with PictureSelector.obtainMultipleResult), Back returns RESULT_CANCELED. */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PicturePickerActivity extends Activity {
    static final String EXTRA_MIME_TYPE = "picker_mime_type";
    static final String EXTRA_MAX = "picker_max";
    static final String EXTRA_MIN = "picker_min";

    private static final List<String> IMAGE_EXT = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    /**
     * Audio files never get listed because the extension lists cover only images and videos,
     * unlike PictureSelector, which also offers an audio type.
     */
    private static final List<String> VIDEO_EXT = Arrays.asList("mp4", "3gp", "mkv", "webm", "mov", "avi");

    private static List<String> source;

    private final List<String> paths = new ArrayList<String>();
    private ListView listView;
    private int max, min;

    /** 测试或调用方指定候选文件；传 null 恢复为扫描 cache/picker 目录 */
    public static void setSource(List<String> filePaths) {
        source = filePaths == null ? null : new ArrayList<String>(filePaths);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mimeType = getIntent().getIntExtra(EXTRA_MIME_TYPE, 0);
        max = Math.max(1, getIntent().getIntExtra(EXTRA_MAX, 9));
        min = Math.max(1, getIntent().getIntExtra(EXTRA_MIN, 0));

        List<String> candidates = new ArrayList<String>();
        if (source != null) {
            candidates.addAll(source);
        } else {
            File[] files = new File(getCacheDir(), "picker").listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) if (f.isFile()) candidates.add(f.getAbsolutePath());
            }
        }
        for (String p : candidates) {
            String ext = p.substring(p.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            boolean image = IMAGE_EXT.contains(ext), video = VIDEO_EXT.contains(ext);
            if ((mimeType == 0 && (image || video)) || (mimeType == 1 && image) || (mimeType == 2 && video)) paths.add(p);
        }
        List<String> names = new ArrayList<String>();
        for (String p : paths) names.add(new File(p).getName());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.isItemChecked(position) && listView.getCheckedItemCount() > max) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(PicturePickerActivity.this, "最多选择" + max + "个", Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void confirm() {
        ArrayList<LocalMedia> result = new ArrayList<LocalMedia>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            // Each result carries only its path, while PictureSelector's LocalMedia also fills in
            // mime type, duration and, where enabled, the crop and compress paths.
            if (checked.get(i)) result.add(new LocalMedia(paths.get(i)));
        }
        if (result.size() < min) {
            Toast.makeText(this, "至少选择" + min + "个", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, result));
        finish();
    }
}
