/*
 * Type token that parses keepalive replies into a Code with a String payload.
 */
package com.cydarex.qkliveInteract.api;

import com.alibaba.fastjson.TypeReference;
import com.cydarex.qkliveInteract.bean.common.Code;

final class KeepaliveReference extends TypeReference<Code<String>>{

}
