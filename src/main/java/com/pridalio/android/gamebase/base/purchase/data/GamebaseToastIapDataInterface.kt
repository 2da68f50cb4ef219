package com.pridalio.android.gamebase.base.purchase.data

private const val INVALID_ITEM_SEQ = -1L

/**
 * 문자열을 아이템 시퀀스 long값으로 변환한다. 형변환 실패시 INVALID_ITEM_SEQ값을 리턴한다.
 * @return 길이가 정해져 있지 않은 문자열에 대한 시퀀스 값
 */
fun String.toItemSeq(): Long {
    // A blank, non-numeric or out-of-Long-range string yields -1, e.g. "123" gives 123 and "12a"
    // gives -1; a literal "-1" is indistinguishable from a failure.
    return toLongOrNull() ?: INVALID_ITEM_SEQ
}
