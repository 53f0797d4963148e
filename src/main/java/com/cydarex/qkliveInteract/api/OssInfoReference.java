/*
 * Type token that parses the enqueued OSS info reply into a Code carrying OssRes.
 */
package com.cydarex.qkliveInteract.api;

import com.alibaba.fastjson.TypeReference;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.bean.oss.OssRes;

final class OssInfoReference extends TypeReference<Code<OssRes>> {

}
