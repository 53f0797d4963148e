/*
 * Generic page of results with Lombok accessors: index starts at 1, size 10, one page and zero
 * amount, while data stays null until set.
 */
package com.cydarex.qkliveInteract.bean;

import java.util.List;

import lombok.Data;

@Data
public class Page<T> {
    private int pageIndex = 1;
    private int pageSize = 10;
    private int pageTotal = 1;
    private int amount = 0;
    private List<T> data;

    public boolean canEqual(Object other) {
        return other instanceof Page;
    }
}
