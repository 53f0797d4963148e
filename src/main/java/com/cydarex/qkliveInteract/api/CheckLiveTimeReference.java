/*
 * Type token: live-time check replies parse as Code carrying an Integer.
 */
package com.cydarex.qkliveInteract.api;

import com.alibaba.fastjson.TypeReference;
import com.cydarex.qkliveInteract.bean.common.Code;

final class CheckLiveTimeReference extends TypeReference<Code<Integer>> {
}
