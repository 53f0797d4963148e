/*
 * Fastjson type token: delete replies parse as Code with no payload.
 */
package com.cydarex.qkliveInteract.api;

import com.alibaba.fastjson.TypeReference;
import com.cydarex.qkliveInteract.bean.common.Code;

final class ActivityDeleteReference extends TypeReference<Code<Void>>{

}
