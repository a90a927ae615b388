/*
 * Looks up a manufacturer.model key in a fixed table and returns "black" for the eight listed
 * models, and null for any other key, including null.
 */
package com.brilevex.divingphotopro.app;

import java.util.HashMap;

public class CompDeviceList {
    private HashMap<String,String> list;

    public CompDeviceList() {
        list = new HashMap<String, String>();

        list.put("LGE.LG G5","black");
        list.put("LGE.LG X power","black");
        list.put("HTC.HTC U Ultra","black");
        list.put("HTC.HTC U Play","black");
        list.put("LGE.Nexus 5X","black");
        list.put("Huawei.P9 Plus","black");
        list.put("Xiaomi.MI 5s Plus","black");
        list.put("Huawei.P10 Plus","black");
    }

    /**
     * Lookups are exact and case-sensitive.
     */
    public String needComp(String deviceName) {
        return list.get(deviceName);
    }
}
