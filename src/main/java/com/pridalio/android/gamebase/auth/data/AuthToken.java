/*
 * Models the login reply, with the nested token and member objects created up front rather than
 * left null. The user id, access token and mapping list are read through to those nested objects.
 */
package com.pridalio.android.gamebase.auth.data;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A login reply: {"token": {"accessToken", "sourceIdPCode"}, "member": {"userId", "authList":
 * [{"idPCode", "authKey"}]}}.
 */
public final class AuthToken extends ValueObject {
    private AuthGamebaseToken token = new AuthGamebaseToken();
    private Member member = new Member();

    public static final class Member {
        private String userId;
        private List<AuthMappingInfo> authList = new ArrayList<>();
    }

    public static final class AuthMappingInfo {
        public String idPCode;
        public String authKey;
    }

    public String getUserId() {
        return member.userId;
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    @NonNull
    public AuthGamebaseToken getGamebaseToken() {
        return token;
    }

    public void setGamebaseToken(@NonNull AuthGamebaseToken gamebaseToken) {
        token = gamebaseToken;
    }

    public List<AuthMappingInfo> getAuthMappingList() {
        return member.authList;
    }

    public void setAuthMappingList(List<AuthMappingInfo> authMappingList) {
        // Replaces the member's list with the one given, stored as is rather than copied.
        member.authList = authMappingList;
    }

    /**
     * @return the IdP codes that the member is mapped to, such as ["guest", "google"]
     */
    public List<String> getAuthMappingInfoKeyList() {
        // Builds a fresh list on each call, in mapping order; an entry with no idPCode adds a
        // null.
        List<String> keys = new ArrayList<>();
        for (AuthMappingInfo info : member.authList) {
            keys.add(info.idPCode);
        }
        return keys;
    }
}
