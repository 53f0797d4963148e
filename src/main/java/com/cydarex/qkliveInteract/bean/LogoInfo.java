/*
 * Serializable holder for four logo strings that start empty rather than null, with
 * Lombok-generated accessors, equals and hashCode.
 */
package com.cydarex.qkliveInteract.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class LogoInfo implements Serializable {
    private String logo32 = "";
    private String logo64 = "";
    private String logo100 = "";
    private String logo128 = "";

    public boolean canEqual(Object other) {
        return other instanceof LogoInfo;
    }
}
