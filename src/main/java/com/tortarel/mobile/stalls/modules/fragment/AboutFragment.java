/*
 * Settings page fragment: it shows the user id and app version, opens the various settings
 * screens, logs out, and can read and toggle a storefront sync flag on the server. onCreateView
 * inflates the layout, binds views in initView and attaches the navigation listeners in initEvent.
 * It then either starts reading the flag or hides that row. A failed flag read is retried every
 * five seconds, and a successful one shows the switch and hides its progress bar. Tapping the
 * switch asks for confirmation before setStoreFrontType sends the change. startActivity is
 * overridden so every screen opened from here slides in from the right.
 */
package com.tortarel.mobile.stalls.modules.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.JstWebViewActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.base.login.LoginActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.CategoryBindActivity;
import com.tortarel.mobile.stalls.modules.set.BindExpressCompanyActivity;
import com.tortarel.mobile.stalls.modules.set.BluetoothSettingActivity;
import com.tortarel.mobile.stalls.modules.set.DefaultSpecSetActivity;
import com.tortarel.mobile.stalls.modules.set.DiscountSetActivity;
import com.tortarel.mobile.stalls.modules.set.LanguageSettingActivity;
import com.tortarel.mobile.stalls.modules.set.SettingActivity;
import com.tortarel.mobile.stalls.modules.set.UserManageActivity;
import com.tortarel.mobile.stalls.modules.set.brand.BrandListActivity;
import com.tortarel.mobile.stalls.modules.set.shop.ShopSetActivity;

import customview.ConfirmDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import stall.tortarel.com.lib_core.utils.Versions;

public class AboutFragment extends Fragment {
    View contentView;
    /**
     * Created in initView and used again by the logout handler.
     */
    JustSP mSp;
    View settingBlue;
    View bindCategoryLayout;
    private TextView aboutText;
    private Switch typeSwitch;
    /**
     * Stays empty if the package lookup fails; it is also appended to the about page address.
     */
    String verName = "";
    private ProgressBar typeProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_about, container, false);

        // initView must run first. It assigns settingBlue and bindCategoryLayout, which initEvent
        // attaches listeners to, and the switch and progress bar that the flag read's callback
        // updates.
        initView();
        initEvent();
        // When Versions.isChineseVersion() is false, the flag row is hidden and the flag is never
        // fetched.
        if(Versions.isChineseVersion()){
            getStoreFrontType();
        }else {
            contentView.findViewById(R.id.layout_1688).setVisibility(View.GONE);
        }
        return contentView;
    }

    /**
     * Searches the inflated fragment layout, so view lookups read like the activity method.
     */
    private View findViewById(int id) {
        return contentView.findViewById(id);
    }

    private void initView() {
        settingBlue = findViewById(R.id.settingBlue);
        bindCategoryLayout = findViewById(R.id.layout_category_bind);
        aboutText = (TextView) findViewById(R.id.tv_about);

        typeProgress = (ProgressBar) findViewById(R.id.pg_type);
        mSp = new JustSP(getActivity());
        String userName = mSp.getUserLid();
        try {
            verName = this.getActivity().
                    getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView aboutText = (TextView) contentView.findViewById(R.id.tv_about);
        aboutText.setText(userName + "   Version " + verName);
        // In test mode the label also lists the two server roots from MapiConfig on a second line.
        if (mSp.getIsTest()) {
            String ip = "档口ip:" + MapiConfig.URL_ROOT+"\n密选ip:"+MapiConfig.URL_ROOT_MX;
            aboutText.setText(userName + "   Version " + verName + "\n" + ip);
        }

        typeSwitch = (Switch) findViewById(R.id.type_switch);

        typeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Switch flips its own checked state before this click handler runs, so checked
                // is the state being requested. Dialog position 0 flips the switch back, and
                // position 1 sends "1" for on or "0" for off.
                final boolean checked = typeSwitch.isChecked();
                String message = checked ?
                        "确定同步1688?" : "确定取消同步1688?";
                ConfirmDialog dialog = new ConfirmDialog(AboutFragment.this.getActivity(),
                        new feature.Callback() {
                            @Override
                            public void callback(int position) {
                                switch (position) {
                                    case 0:
                                        typeSwitch.setChecked(!checked);
                                        break;
                                    case 1:
                                        setStoreFrontType(checked ? "1" : "0");
                                }
                            }
                        }).setContent(message);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    private void initEvent() {
        settingBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BluetoothSettingActivity.class);
                startActivity(intent);
            }
        });
        bindCategoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CategoryBindActivity.class);
                startActivity(intent);
            }
        });

        contentView.findViewById(R.id.layout_discount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DiscountSetActivity.class);
                startActivity(intent);
            }
        });

        contentView.findViewById(R.id.layout_user_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserManageActivity.class);
                startActivity(intent);
            }
        });

        contentView.findViewById(R.id.layout_shop_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShopSetActivity.class);
                startActivity(intent);
            }
        });
        contentView.findViewById(R.id.layout_default_spec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DefaultSpecSetActivity.class);

                startActivity(intent);
            }
        });
        contentView.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogJst.sendConfrimMessage(getActivity(), getString(R.string.shifoutuichudenglu) + "？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // After confirmation, the push alias and the tag for the stored CID are
                        // removed and the stored login is cleared. The login screen then replaces
                        // the host activity.
                        JPushInterface.deleteAlias(getActivity(), 999);
                        HashSet<String> set = new HashSet<>();
                        set.add(mSp.getUserCID());
                        JPushInterface.deleteTags(getActivity(), 998, set);
                        mSp.loginOut();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                    }
                });


            }
        });
        contentView.findViewById(R.id.layout_goods_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), JstWebViewActivity.class);
                HashMap<String, String> arguments = new HashMap<>();
                // The about page address is the server root plus the about path plus the version
                // name. It is URL-encoded with the platform default charset and passed in the
                // arguments map under "url".
                arguments.put("url", URLEncoder.encode(MapiConfig.URL_ROOT+MapiConfig.URL_ABOUT + verName));
                if (arguments != null) {
                    mIntent.putExtra("arguments", arguments);
                }
                startActivity(mIntent);
            }
        });

        contentView.findViewById(R.id.layout_lan_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LanguageSettingActivity.class);
                startActivity(intent);
            }
        });

        contentView.findViewById(R.id.layout_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        contentView.findViewById(R.id.layout_brand_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BrandListActivity.class));
            }
        });
        contentView.findViewById(R.id.layout_express_company_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BindExpressCompanyActivity.class));
            }
        });

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }


    /**
     * Short toast on the host activity, used to report a successful flag change.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Reads the sync flag with no arguments. A value of exactly "1" checks the switch, and any
     * other value leaves it unchecked.
     */
    private void getStoreFrontType() {
        List<Object> list = new ArrayList<>();
        JustRequestUtil.post(getActivity(), "/app/storefront/bill/sale_new.aspx", "GetStoreFrontType", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                typeSwitch.setChecked(value.equals("1"));
                typeSwitch.setVisibility(View.VISIBLE);
                typeProgress.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the same request is posted again after 5000 ms through the progress
                // bar's handler. This repeats until a read succeeds.
                typeProgress.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getStoreFrontType();
                    }
                },5000);
            }

        }.setforbidLoadingProgress(true));
    }

    /**
     * A successful change is followed by a fresh read, so the switch shows the server's value. A
     * failure shows the error message and puts the switch back to its previous state.
     */
    private void setStoreFrontType(String index) {
        // For example, index "0" gives requested false, so a failed update sets the switch back to
        // checked.
        final boolean requested = "1".equals(index);
        List<Object> list = new ArrayList<>();
        list.add(index);
        JustRequestUtil.post(getActivity(), "/app/storefront/bill/sale_new.aspx", "SetStoreFrontType", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result) {
                showToast("修改成功");
                // The fresh read goes through the same retrying path as the initial load.
                getStoreFrontType();
            }

            @Override
            public void onFailure(int code, String msg) {
                typeSwitch.setChecked(!requested);
                DialogJst.showError(getActivity(), msg, 3);
            }

        });
    }
}
