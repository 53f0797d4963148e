/*
 * Type token that parses the enabled-logo reply into a Code wrapping UserEnabledLogo.
 */
package com.cydarex.qkliveInteract.api;

import com.alibaba.fastjson.TypeReference;
import com.cydarex.qkliveInteract.bean.UserEnabledLogo;
import com.cydarex.qkliveInteract.bean.common.Code;

final class LogoReference extends TypeReference<Code<UserEnabledLogo>> {
}
