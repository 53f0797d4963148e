/*
 * Holds version data for the app: whether it is current, whether updating is forced, URLs, version
 * text and a remark, with accessors from Lombok's @Data.
 */
package com.cydarex.qkliveInteract.bean.common;

import java.io.Serializable;

import lombok.Data;

import org.droidparts.util.L;

@Data
public class AppVersion implements Serializable,Cloneable {
    int is_current = 1;
    int update_force = 0;
    String server_url = "";
    String download_url = "";
    String version_string = "";
    String remark;

    @Override
    public AppVersion clone() {
        AppVersion clone = null;
        try {
            // Every field is a primitive or an immutable String, so this shallow copy cannot share
            // changeable state with the original.
            clone = (AppVersion) (super.clone());
        } catch (CloneNotSupportedException e) {
            L.e(e);
        }
        return clone;
    }
}
