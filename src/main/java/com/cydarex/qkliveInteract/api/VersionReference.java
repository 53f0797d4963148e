/*
 * Type token for version-check replies, parsed as ResultVersion wrapping AppVersion rather than as
 * Code.
 */
package com.cydarex.qkliveInteract.api;

import com.alibaba.fastjson.TypeReference;
import com.cydarex.qkliveInteract.bean.common.AppVersion;
import com.cydarex.qkliveInteract.bean.common.ResultVersion;

final class VersionReference extends TypeReference<ResultVersion<AppVersion>> {

}
