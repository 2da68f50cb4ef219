/*
 * Parses a JSON token that holds two hex-encoded number fields and a hashed user id, keeping the
 * raw strings and decoding them only when asked. getPs and getP turn a hex field into its decimal
 * string through BigInteger and return null if the hex is malformed. checkUid compares the stored
 * hash, ignoring case, with Hash.md5 of a given id. Construction throws JSONException if the text
 * is not JSON or any of the three keys is absent.
 */
package com.pridalio.android.iap.onestore.auth;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.security.Hash;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is for fetch data from {@code userToken} string.
 * <p>The {@code userToken} has following format.
 * <pre>{@code
 * + userToken
 *   - pS: (hex string)
 *   - p: (hex string)
 *   - uId: (string(md5) encoded)
 * }</pre>
 */
public class UserToken {
    private static final String KEY_PS = "pS";
    private static final String KEY_P = "p";
    private static final String KEY_UID = "uId";

    private final String psHex;
    private final String pHex;
    private final String uidHash;

    /**
     * getString throws JSONException for a missing key, so a token lacking any of pS, p or uId
     * cannot be built.
     */
    private UserToken(@NonNull JSONObject object) throws JSONException {
        psHex = object.getString(KEY_PS);
        pHex = object.getString(KEY_P);
        uidHash = object.getString(KEY_UID);
    }

    public UserToken(@NonNull String userTokenJson) throws JSONException {
        this(new JSONObject(userTokenJson));
    }

    @Nullable
    public String getPs() {
        return decodeHex(psHex);
    }

    @Nullable
    public String getP() {
        return decodeHex(pHex);
    }

    public boolean checkUid(@NonNull String userId) {
        // An empty stored hash makes every id fail the check.
        return !TextUtils.isEmpty(uidHash) && uidHash.equalsIgnoreCase(Hash.md5(userId));
    }

    @Nullable
    private static String decodeHex(@NonNull String hex) {
        try {
            // Worked example: "ff" gives 255 and returns "255"; a non-hex string such as "zz"
            // throws NumberFormatException and yields null.
            return new BigInteger(hex, 16).toString();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return null;
    }
}
