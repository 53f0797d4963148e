/*
 * Fallback type token that parses a reply as ResultVersion with String data.
 */
package com.cydarex.qkliveInteract.api;

import com.alibaba.fastjson.TypeReference;
import com.cydarex.qkliveInteract.bean.common.ResultVersion;

final class ResultStringReference extends TypeReference<ResultVersion<String>> {

}
