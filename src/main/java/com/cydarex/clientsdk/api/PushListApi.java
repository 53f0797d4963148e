/*
 * Asks the push list endpoint about one app by posting its id under the key appKey, and returns
 * the reply as Result<String>; all error handling comes from postJson.
 */
package com.cydarex.clientsdk.api;

import com.cydarex.clientsdk.bean.Result;
import com.cydarex.json.JsonParams;

public final class PushListApi extends ApiRequest
{
    public static Result<String> pushList(String appId)
    {
        JsonParams postings = new JsonParams();
        postings.put("appKey", appId);

        return postJson("http://api.example/cloud/sdk/pushList", postings, new PushListResultType());
    }
}
