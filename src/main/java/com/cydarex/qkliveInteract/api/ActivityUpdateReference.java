/*
 * Type token: update replies parse as Code with a Void payload.
 */
package com.cydarex.qkliveInteract.api;

import com.alibaba.fastjson.TypeReference;
import com.cydarex.qkliveInteract.bean.common.Code;

final class ActivityUpdateReference extends TypeReference<Code<Void>>{

}
