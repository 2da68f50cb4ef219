/*
 * An immutable bundle of maintenance fields, set once through the constructor, with no getters. It
 * carries the same date fields as LaunchingMaintenanceInfo, but it has a title in place of url.
 */
package com.pridalio.android.gamebase.protocol;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The maintenance details that the maintenance page reads through gamebase://getMaintenanceInfo.
 */
public final class MaintenanceProtocolMessage extends ValueObject {
    private final String title;
    private final String message;
    private final String beginDate;
    private final String endDate;
    private final String timezone;
    private final String localBeginDate;
    private final String localEndDate;
    private final String pageTypeCode;

    /**
     * Eight String arguments in a fixed order. Swapping two of them still compiles, so callers
     * must keep this exact order.
     */
    public MaintenanceProtocolMessage(String title, String message, String beginDate, String endDate, String timezone,
                                      String localBeginDate, String localEndDate, String pageTypeCode) {
        this.title = title;
        this.message = message;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.timezone = timezone;
        this.localBeginDate = localBeginDate;
        this.localEndDate = localEndDate;
        this.pageTypeCode = pageTypeCode;
    }
}
