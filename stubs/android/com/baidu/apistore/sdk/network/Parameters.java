// Stand-in for the Baidu ApiStore SDK's request parameters: names and values in the order put.
package com.baidu.apistore.sdk.network;

import java.util.LinkedHashMap;

public class Parameters extends LinkedHashMap<String, String> {
}
