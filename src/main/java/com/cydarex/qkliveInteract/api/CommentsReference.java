/*
 * Type token that parses earlier comments into a Code holding a List of Comment.
 */
package com.cydarex.qkliveInteract.api;

import com.alibaba.fastjson.TypeReference;
import com.cydarex.qkliveInteract.bean.Comment;
import com.cydarex.qkliveInteract.bean.common.Code;

import java.util.List;

final class CommentsReference extends TypeReference<Code<List<Comment>>>{

}
