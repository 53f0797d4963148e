/*
 * Type token for the synchronous getOssInfo reply, parsed as a Code wrapping OssRes.
 */
package com.cydarex.qkliveInteract.api;

import com.alibaba.fastjson.TypeReference;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.bean.oss.OssRes;

final class OssResCodeReference extends TypeReference<Code<OssRes>> {

}
