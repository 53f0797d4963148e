/*
 * Serializable name and URI pair whose package-private fields get Lombok-generated getters and
 * setters.
 */
package com.cydarex.qkliveInteract.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class PushUrlData implements Serializable {
    String name;
    String uri;

    public boolean canEqual(Object other) {
        return other instanceof PushUrlData;
    }
}
