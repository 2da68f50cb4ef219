/*
 * Declares integer error codes as public static final constants, where each value is the negative
 * of the seven digits in its name; for example, ERROR_4010001 equals -4010001. Blank lines split
 * them into blocks, and most blocks share the fifth and sixth digits of the code. Every value is
 * distinct, so a code maps back to exactly one constant, and a new constant must not reuse an
 * existing number.
 */
package com.pridalio.android.gamebase.base;

/**
 * The class has only static members but keeps the default public constructor. The fields are
 * compile-time constants, so callers inline their values and must be recompiled when one changes.
 */
public class ErrorCodes {
    /**
     * Six consecutive codes, -4000001 through -4000006. The next block repeats the same run of
     * last digits under the 401 prefix.
     */
    public static final int ERROR_4000001              = -4000001;
    public static final int ERROR_4000002              = -4000002;
    public static final int ERROR_4000003              = -4000003;
    public static final int ERROR_4000004              = -4000004;
    public static final int ERROR_4000005              = -4000005;
    public static final int ERROR_4000006              = -4000006;

    public static final int ERROR_4010001              = -4010001;
    public static final int ERROR_4010002              = -4010002;
    public static final int ERROR_4010003              = -4010003;
    public static final int ERROR_4010004              = -4010004;

    /**
     * Two codes on the 500 prefix, kept apart from the 400 and 401 codes above.
     */
    public static final int ERROR_5000001              = -5000001;
    public static final int ERROR_5000002              = -5000002;

    /**
     * From here on, most blocks share digits five and six of the code, which are 01 in this block,
     * while the first three digits vary.
     */
    public static final int ERROR_4010101              = -4010101;
    public static final int ERROR_4010204              = -4010204;
    public static final int ERROR_4010205              = -4010205;

    public static final int ERROR_4040101              = -4040101;

    public static final int ERROR_4150101              = -4150101;

    public static final int ERROR_5000101              = -5000101;

    /**
     * Eleven codes that share 02 in digits five and six, with prefixes from 400 to 504.
     */
    public static final int ERROR_4000201              = -4000201;
    public static final int ERROR_4000202              = -4000202;
    public static final int ERROR_4010202              = -4010202;
    public static final int ERROR_4010203              = -4010203;
    public static final int ERROR_4040201              = -4040201;
    public static final int ERROR_4040202              = -4040202;
    public static final int ERROR_4050201              = -4050201;
    public static final int ERROR_5000201              = -5000201;
    public static final int ERROR_5000202              = -5000202;
    public static final int ERROR_5040201              = -5040201;
    public static final int ERROR_5040202              = -5040202;

    /**
     * Two more codes with 02 in digits five and six, on the prefixes 510 and 511.
     */
    public static final int ERROR_5100201              = -5100201;
    public static final int ERROR_5110201              = -5110201;

    public static final int ERROR_4040301              = -4040301;
    public static final int ERROR_4040302              = -4040302;
    public static final int ERROR_4040303              = -4040303;

    /**
     * Codes that share 04 in digits five and six. -4120404 is declared in the last block rather
     * than here, so search the whole class before adding a number.
     */
    public static final int ERROR_4000401              = -4000401;
    public static final int ERROR_4000402              = -4000402;
    public static final int ERROR_4000403              = -4000403;
    public static final int ERROR_4000404              = -4000404;
    public static final int ERROR_4000405              = -4000405;
    public static final int ERROR_4000406              = -4000406;
    public static final int ERROR_4040401              = -4040401;
    public static final int ERROR_4060401              = -4060401;
    public static final int ERROR_4100401              = -4100401;
    public static final int ERROR_4120401              = -4120401;
    public static final int ERROR_4120402              = -4120402;
    public static final int ERROR_4120403              = -4120403;
    public static final int ERROR_4120405              = -4120405;

    /**
     * -4100404 and -4100405 continue this pair in the last block.
     */
    public static final int ERROR_4100402              = -4100402;
    public static final int ERROR_4100403              = -4100403;

    /**
     * A mixed block that holds codes with 09 and codes with 04 in digits five and six, in no
     * numeric order.
     */
    public static final int ERROR_4000901              = -4000901;
    public static final int ERROR_4040920              = -4040920;
    public static final int ERROR_4000927              = -4000927;
    public static final int ERROR_4040901              = -4040901;
    public static final int ERROR_4040403              = -4040403;
    public static final int ERROR_4000925              = -4000925;
    public static final int ERROR_4120404              = -4120404;
    public static final int ERROR_4000409              = -4000409;
    public static final int ERROR_4040404              = -4040404;
    public static final int ERROR_4100404              = -4100404;
    public static final int ERROR_4100405              = -4100405;
    public static final int ERROR_4000410              = -4000410;
    public static final int ERROR_4000411              = -4000411;
    public static final int ERROR_4000921              = -4000921;
    public static final int ERROR_4000924              = -4000924;
    public static final int ERROR_4000920              = -4000920;
    public static final int ERROR_4000922              = -4000922;
    public static final int ERROR_4000923              = -4000923;

    /**
     * The only code on the 511 prefix besides -5110201, declared apart from the others.
     */
    public static final int ERROR_5110920              = -5110920;
}
