/*
 * Type token whose extends clause keeps Result<String> visible to reflection at runtime.
 */
package com.cydarex.clientsdk.api;

import com.cydarex.clientsdk.bean.Result;
import com.cydarex.json.GenericType;

final class PushListResultType extends GenericType<Result<String>> {}
