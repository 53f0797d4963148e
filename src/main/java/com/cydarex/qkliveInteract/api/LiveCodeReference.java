/*
 * Type token that parses a live-code query reply into a Code wrapping LiveCodeResponse.
 */
package com.cydarex.qkliveInteract.api;

import com.alibaba.fastjson.TypeReference;
import com.cydarex.qkliveInteract.bean.LiveCodeResponse;
import com.cydarex.qkliveInteract.bean.common.Code;

final class LiveCodeReference extends TypeReference<Code<LiveCodeResponse>> {
}
