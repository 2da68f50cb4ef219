package com.pridalio.android.gamebase.protocol;

/**
 * The web view command that answers the page with the logged-in user ID (gamebase://getuserid).
 */
public final class GetUserIdProtocol {
}
