/*
 * Callback that BlockView fires when a block that cannot be edited is touched.
 */
package com.selrivio.view;

public interface BlockOnCanEdit {
    public void allCannotEdit();
}
