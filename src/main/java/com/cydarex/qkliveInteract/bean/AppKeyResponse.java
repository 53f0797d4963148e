/*
 * Serializable response with version, company, a JSON URI that defaults to empty, and push URL
 * entries.
 */
package com.cydarex.qkliveInteract.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class AppKeyResponse implements Serializable {
    String version;
    String company;
    String jsonUri = "";
    List<PushUrlData> pushList;
}
