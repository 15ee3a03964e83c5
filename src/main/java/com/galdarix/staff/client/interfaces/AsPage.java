/*
 * Paging contract: advance, refresh, roll back, and report page and step length.
 */
package com.galdarix.staff.client.interfaces;

public interface AsPage {
    public void nextPage();
    public void nextPages(int size);
    public void refresh();
    public void rollback();

    int stepLength(int i);

    int getPage();
}
