/*
 * Type token that parses latest live data into a Code holding an ActivityInfoBean parameterised
 * with Comment.
 */
package com.cydarex.qkliveInteract.api;

import com.alibaba.fastjson.TypeReference;
import com.cydarex.qkliveInteract.bean.ActivityInfoBean;
import com.cydarex.qkliveInteract.bean.Comment;
import com.cydarex.qkliveInteract.bean.common.Code;

final class ActivityInfoReference extends TypeReference<Code<ActivityInfoBean<Comment>>>{

}
