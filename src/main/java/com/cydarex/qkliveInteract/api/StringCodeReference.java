/*
 * Type token that parses a video upload record reply into a Code with String data.
 */
package com.cydarex.qkliveInteract.api;

import com.alibaba.fastjson.TypeReference;
import com.cydarex.qkliveInteract.bean.common.Code;

final class StringCodeReference extends TypeReference<Code<String>> {

}
