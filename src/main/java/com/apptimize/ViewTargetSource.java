/*
 * Supplies the active and the pending view conditions as separate lists.
 */
package com.apptimize;

import java.util.List;

public interface ViewTargetSource {
    List<Condition> getActiveViews();

    List<Condition> getPendingViews();
}
