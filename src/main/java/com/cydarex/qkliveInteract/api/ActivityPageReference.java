/*
 * Type token that parses the activity list reply into a Code holding one Page of ActivityResponse
 * entries.
 */
package com.cydarex.qkliveInteract.api;

import com.alibaba.fastjson.TypeReference;
import com.cydarex.qkliveInteract.bean.ActivityResponse;
import com.cydarex.qkliveInteract.bean.Page;
import com.cydarex.qkliveInteract.bean.common.Code;

final class ActivityPageReference extends TypeReference<Code<Page<ActivityResponse>>>{
}
