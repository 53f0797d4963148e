// Stand-in for the obfuscated object-storage resumable upload result (com.alibaba.a.a.a.d.v);
// callers read nothing from it.
package com.alibaba.a.a.a.d;

public class v {
}
