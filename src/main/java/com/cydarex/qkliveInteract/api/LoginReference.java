/*
 * Type token that parses the login reply into a Code carrying an AppTokenRes.
 */
package com.cydarex.qkliveInteract.api;

import com.alibaba.fastjson.TypeReference;
import com.cydarex.qkliveInteract.bean.AppTokenRes;
import com.cydarex.qkliveInteract.bean.common.Code;

final class LoginReference extends TypeReference<Code<AppTokenRes>>{
}
