/*
 * Lists the phone's paired Bluetooth devices as a single-choice list and remembers which one is
 * the printer. Once the view exists, it wires the host activity's title, back button and list. It
 * then either asks the system to turn Bluetooth on or, half a second after a toast, reads the
 * bonded devices. Tapping a row stores that device's address, or an empty string when the row ends
 * up unselected. A separate button opens the print template settings.
 */
package com.tortarel.mobile.stalls.modules.setting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseFragment;
import com.tortarel.mobile.stalls.base.adapter.SimpleChoiceAdapter;
import com.tortarel.mobile.stalls.base.model.SimpleAdapterModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description: 蓝牙设置列表
 */

public class BluetoothSettingFragment extends BaseFragment {
    private BluetoothAdapter mBluetoothAdapter;

    private RecyclerView recyclerView;

    private SimpleChoiceAdapter simpleChoiceAdapter;

    View mViewContent;

    /**
     * Maps address to device name for every device already added to the list. It is used to skip
     * an address seen before.
     */
    private Map<String, String> data = new HashMap<>();

    private List<SimpleAdapterModel> simpleAdapterModelList = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused, so a later call returns the same content instead
        // of inflating again.
        if (mViewContent == null) {
            mViewContent = inflater.inflate(R.layout.fragment_setting_blue_layout, container, false);
        }
        return mViewContent;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        showBlue();
    }

    private void initView() {
        ((TextView) (getActivity().findViewById(R.id.tv_title))).setText("蓝牙设置");

        // The title and back button are looked up in the host activity's layout, not in this
        // fragment's view, so the activity must contain them.
        ImageView imageBackBtn = (ImageView) getActivity().findViewById(R.id.image_back_btn);
        imageBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        initRecyclerView();

        View viewById = mViewContent.findViewById(R.id.btn_model_set);
        viewById.setVisibility(View.VISIBLE);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PrintModelSetActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

    }

    private void initRecyclerView() {
        // The adapter is created here, before showBlue runs, so initBlue always has an adapter to
        // hand rows to.
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        simpleChoiceAdapter = new SimpleChoiceAdapter(getActivity());
        recyclerView.setAdapter(simpleChoiceAdapter);

        simpleChoiceAdapter.setOnItemClickListener(new SimpleChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SimpleAdapterModel simpleAdapterModel) {
                Log.e("Bluetooth", "" + simpleAdapterModel.name + "   " + simpleAdapterModel.selected);
                // The row's selected flag is read after the tap. A selected row saves its address,
                // and otherwise an empty string clears the saved printer.
                if (simpleAdapterModel.selected) {
                    mSp.saveBlueAddress(simpleAdapterModel.id);
                } else {
                    mSp.saveBlueAddress("");
                }
            }
        });
    }


    /**
     * 已保存的打印机mac地址
     */
    private String printerMacAddress;

    private void showBlue() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // When Bluetooth is off, no devices are read here. The system enable prompt is started and
        // the list stays empty.
        if (!mBluetoothAdapter.isEnabled()) {
            //未打开蓝牙，请求开启蓝牙
            Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enabler);
        } else {
            showToast("蓝牙正在检测已配对的设备，请确保您的打印是否配对！");
            // initBlue runs 500 ms later, after the toast, through a Handler created on this
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initBlue();
                }
            }, 500);
        }
    }

    private void initBlue() {
        // The saved address is read fresh on each call so the row matching it starts selected.
        printerMacAddress = mSp.getBlueAddress();
        //蓝牙已被打开，直接获取配对的蓝牙设备
        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();


        if (devices.size() > 0) {
            for (BluetoothDevice bluetoothDevice : devices) {
                String address = bluetoothDevice.getAddress();
                // Skipping known addresses means a repeated call adds only newly bonded devices
                // instead of duplicating rows.
                if (data.containsKey(address)) {
                    continue;
                }
                SimpleAdapterModel simpleAdapterModel = new SimpleAdapterModel();
                // The label joins name and address with a colon, while the id keeps only the
                // address for saving. Example: if there are two bonded devices and the second
                // one's address equals the saved one, the list has two rows and only the second is
                // selected.
                simpleAdapterModel.name = bluetoothDevice.getName() + ":" + address;

                simpleAdapterModel.id = address;

                if (address.equals(printerMacAddress)) {
                    simpleAdapterModel.selected = true;
                } else {
                    simpleAdapterModel.selected = false;
                }
                data.put(address, bluetoothDevice.getName());
                simpleAdapterModelList.add(simpleAdapterModel);
                simpleChoiceAdapter.setDataList(simpleAdapterModelList);
            }
            simpleChoiceAdapter.setDataList(simpleAdapterModelList);
        }
    }


}
