/*
 * Fastjson type token: create replies parse as Code with no payload.
 */
package com.cydarex.qkliveInteract.api;

import com.alibaba.fastjson.TypeReference;
import com.cydarex.qkliveInteract.bean.common.Code;

final class ActivityCreateReference extends TypeReference<Code<Void>>{

}
