// Stand-in for the obfuscated object-storage delete result (com.alibaba.a.a.a.d.i); callers read
// nothing from it.
package com.alibaba.a.a.a.d;

public class i {
}
