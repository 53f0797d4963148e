/*
 * Data holder for an untyped comment list, with Lombok-generated accessors.
 */
package com.cydarex.qkliveInteract.bean;

import java.util.List;

import lombok.Data;

@Data
public class BeaforeCommentsBean {
    private List commentList;
}
