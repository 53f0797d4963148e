/*
 * Serializable pair of LogoInfo values for left and right positions, both null until set.
 */
package com.cydarex.qkliveInteract.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserEnabledLogo implements Serializable {
    private LogoInfo left;
    private LogoInfo right;

    public boolean canEqual(Object other) {
        return other instanceof UserEnabledLogo;
    }
}
