/*
 * Maps purchase-order status codes to display labels, filling a static map on the first lookup and
 * returning a fixed fallback label for any code it does not hold.
 */
package com.tortarel.mobile.stalls.modules.purchase;

import java.util.HashMap;
import java.util.Map;

public class ContansConfig {
    private static Map<String, String> statusMap = new HashMap<>();
    private static void initStatus(){
        statusMap.put("Creating", "草拟");
        statusMap.put("WaitConfirm", "待审核");
        statusMap.put("Confirmed", "已确认");
        statusMap.put("Finished", "完成");
        statusMap.put("Archive", "归档");
        statusMap.put("Cancelled", "作废");
        statusMap.put("WaitDeliver", "待发货");
        statusMap.put("WaitReceive", "待收货");
    }

    public static String getStatus(String key){
        String status = "未知";
        // An empty map means initStatus has not run yet; afterwards it holds eight entries, so the
        // map is filled only once.
        if(statusMap.size()<1){
            initStatus();
        }
        if(statusMap.containsKey(key)){
            status = statusMap.get(key);
        }
        return status;
    }
}
