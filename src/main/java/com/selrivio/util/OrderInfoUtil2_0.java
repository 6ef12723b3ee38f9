/*
 * Round-trips an order string. buildOrderParamMap splits it into an insertion-ordered map, and
 * buildOrderParam joins the map back with the same separators. Callers can read or pass on
 * individual parameters while each key and value keeps its exact characters.
 */
package com.selrivio.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 支付宝订单参数。订单串由服务器拼好并签名（orderParam），这里只把它拆成有序的键值对，
 * 再原样拼回去；键、值都不解码也不重新编码，所以签名仍然对得上。
 */
public class OrderInfoUtil2_0 {

    /**
     * 把 "k1=v1&k2=v2" 拆成保持原顺序的 Map。
     * rsa2（签名类型）不用：sign_type 已经在服务器给的订单串里。
     */
    public static Map<String, String> buildOrderParamMap(String orderParam, boolean rsa2) {
        Map<String, String> keyValues = new LinkedHashMap<String, String>();
        if (orderParam == null) {
            return keyValues;
        }
        // Empty pairs from "&&" or a leading "&" are skipped. A repeated key keeps its first
        // position but takes the last value, because LinkedHashMap does not reorder on overwrite.
        for (String pair : orderParam.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Splits only at the first '=', so padding survives: "sign=ab==" gives key sign and
            // value ab==. A pair without '=' becomes a key with an empty value.
            int index = pair.indexOf('=');
            if (index < 0) {
                keyValues.put(pair, "");
            } else {
                keyValues.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return keyValues;
    }

    /**
     * 按 Map 的顺序拼成 "k1=v1&k2=v2"。
     */
    public static String buildOrderParam(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The separator goes before every entry but the first, so there is no leading or
            // trailing '&'.
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }
}
