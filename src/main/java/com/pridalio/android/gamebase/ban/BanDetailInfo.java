/*
 * Immutable bundle of the twelve strings a ban details page shows: a title and description label,
 * three label-and-value pairs (user id, reason, date), and the support guide message, label, link
 * and info text.
 */
package com.pridalio.android.gamebase.ban;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The texts of the ban details page, which it reads through gamebase://getBanInfo.
 */
public class BanDetailInfo extends ValueObject {
    private final String title;
    private final String descriptionLabel;
    private final String userIdLabel;
    private final String userId;
    private final String reasonLabel;
    private final String reason;
    private final String dateLabel;
    private final String date;
    private final String csGuideMessage;
    private final String csLabel;
    private final String csUrl;
    private final String csInfo;

    /**
     * Arguments are stored in order with no checks. Because every parameter is a String, swapping
     * two adjacent ones still compiles but puts a label where a value belongs.
     */
    public BanDetailInfo(String title, String descriptionLabel, String userIdLabel, String userId,
                         String reasonLabel, String reason, String dateLabel, String date,
                         String csGuideMessage, String csLabel, String csUrl, String csInfo) {
        this.title = title;
        this.descriptionLabel = descriptionLabel;
        this.userIdLabel = userIdLabel;
        this.userId = userId;
        this.reasonLabel = reasonLabel;
        this.reason = reason;
        this.dateLabel = dateLabel;
        this.date = date;
        this.csGuideMessage = csGuideMessage;
        this.csLabel = csLabel;
        this.csUrl = csUrl;
        this.csInfo = csInfo;
    }
}
