/*
 * Wraps a native printer driver as a single shared Printer and turns Java calls into ESC/POS byte
 * commands. Each builder method puts the control bytes and its arguments into a byte array and
 * hands it to the native escPosCommandSend, returning that call's result code unchanged. Methods
 * that print or feed paper first call checkStatus, which asks the device for its status and throws
 * instead of returning a code when paper is out or the status is bad. printBitmap turns an Android
 * Bitmap into one-bit dot data, either as one raster image or as a series of 8- or 24-row
 * bit-image bands. The device model held in mModel chooses the status query and the bitmap path.
 */
package cn.com.pelnofen.printer;

import android.content.Context;
import android.graphics.Bitmap;

public class Printer {
    /**
     * Result codes returned by the native methods and passed through by every builder: RESULT_OK
     * is zero and each error is a distinct negative value from -1000 to -1013.
     */
    public static final int RESULT_OK = 0;
    public static final int WRONG_CONNECTION = -1001;
    public static final int RESULT_FAIL = -1000;
    public static final int DEVICE_BUSY = -1002;
    public static final int DEVICE_NOT_OPEN = -1003;
    public static final int TIMEOUT = -1004;
    public static final int NO_PERMISSION = -1005;
    public static final int WRONG_PARAMETER = -1006;
    public static final int DECODE_ERROR = -1007;
    public static final int INIT_FAIL = -1008;
    public static final int UNKNOWN_ERROR = -1009;
    public static final int NOT_SUPPORT = -1010;
    public static final int NOT_ENOUGH_MEMORY = -1011;
    public static final int DEVICE_NOT_FOUND = -1012;
    public static final int DEVICE_REOPEN = -1013;

    public static final int NO_PAPER = -4000;

    /**
     * Single control bytes that start or make up the commands built below. Printable command
     * letters such as '!' or 'V' are written as char literals inside each array instead.
     */
    private static final byte NUL = 0x00;
    private static final byte DLE = 0x10;
    private static final byte EOT = 0x04;
    private static final byte HT = 0x09;
    private static final byte LF = 0x0a;
    private static final byte FF = 0x0c;
    private static final byte CR = 0x0d;
    private static final byte ENQ = 0x05;
    private static final byte CAN = 0x18;
    private static final byte SP = 0x20;
    private static final byte ESC = 0x1b;
    private static final byte FS = 0x1c;
    private static final byte GS = 0x1d;
    private static final byte RS = 0x1e;

    /**
     * Values for the m byte of selectBitImageMode. In printBitmapInBitImageBands they also set the
     * band height: 8 rows for 0x00 and 0x01, 24 rows for 0x20 and 0x21.
     */
    public static final byte BIT_IMAGE_MODE_8_DOT_SINGLE_DENSITY      = 0x00;
    public static final byte BIT_IMAGE_MODE_8_DOT_DOUBLE_DENSITY      = 0x01;
    public static final byte BIT_IMAGE_MODE_24_DOT_SINGLE_DENSITY     = 0x20;
    public static final byte BIT_IMAGE_MODE_24_DOT_DOUBLE_DENSITY     = 0x21;

    /**
     * Bit flags for selectPrintMode that combine with OR, e.g. PRINT_MODE_EMPHASIZED |
     * PRINT_MODE_UNDERLINE gives 0x88. The (byte) cast is needed because the int literal 0x80
     * (128) is outside the signed byte range.
     */
    public static final byte PRINT_MODE_FONT_B                        = 0x01;
    public static final byte PRINT_MODE_EMPHASIZED                    = 0x08;
    public static final byte PRINT_MODE_DOUBLE_HEIGHT                 = 0x10;
    public static final byte PRINT_MODE_DOUBLE_WIDTH                  = 0x20;
    public static final byte PRINT_MODE_UNDERLINE                     = (byte) 0x80;

    /**
     * Bit flags for selectPrintModeForKanjiCharacters, combined with OR like the print mode flags
     * above.
     */
    public static final byte PRINT_MODE_FOR_KANJI_DOUBLE_WIDTH        = 0x04;
    public static final byte PRINT_MODE_FOR_KANJI_DOUBLE_HEIGHT       = 0x08;
    public static final byte PRINT_MODE_FOR_KANJI_UNDERLINE           = (byte) 0x80;

    /**
     * Values for selectPrintPositionOfHRICharacters.
     */
    public static final byte PRINT_POSITION_OF_HRI_CHARACTERS_NOT_PRINTED                           = 0x00;
    public static final byte PRINT_POSITION_OF_HRI_CHARACTERS_ABOVE_THE_BARCODE                     = 0x01;
    public static final byte PRINT_POSITION_OF_HRI_CHARACTERS_BELOW_THE_BARCODE                     = 0x02;
    public static final byte PRINT_POSITION_OF_HRI_CHARACTERS_BOTH_ABOVE_AND_BELOW_THE_BARCODE      = 0x03;

    /**
     * Barcode system codes 0x00 to 0x06 go unchanged to the NUL-terminated printBarcode. The
     * length-prefixed overload shifts them up by 'A' and passes 0x48 and above unchanged.
     */
    public static final byte BARCODE_SYSTEM_UPC_A     = 0x00;
    public static final byte BARCODE_SYSTEM_UPC_E     = 0x01;
    public static final byte BARCODE_SYSTEM_JAN13     = 0x02;
    public static final byte BARCODE_SYSTEM_JAN8      = 0x03;
    public static final byte BARCODE_SYSTEM_CODE39    = 0x04;
    public static final byte BARCODE_SYSTEM_ITF       = 0x05;
    public static final byte BARCODE_SYSTEM_CODABAR   = 0x06;
    public static final byte BARCODE_SYSTEM_CODE93                        = 0x48;

    public static final byte BARCODE_SYSTEM_CODE128                       = 0x49;
    public static final byte BARCODE_SYSTEM_GS1_128                       = 0x4A;
    public static final byte BARCODE_SYSTEM_GS1_DATABAR_OMNIDIRECTIONAL  = 0x4B;
    public static final byte BARCODE_SYSTEM_GS1_DATABAR_TRUNCATED        = 0x4C;
    public static final byte BARCODE_SYSTEM_GS1_DATABAR_LIMITED          = 0x4D;
    public static final byte BARCODE_SYSTEM_GS1_DATABAR_EXPANDED         = 0x4E;

    /**
     * Width factor sits in the high nibble and height factor in the low nibble, so one of each
     * combines with OR. For example TRIPLE_WIDTH | DOUBLE_HEIGHT = 0x20 | 0x01 = 0x21 for
     * selectCharacterSize.
     */
    public static final byte CHARACTER_SIZE_NORMAL_WIDTH  = 0x00 << 4;
    public static final byte CHARACTER_SIZE_DOUBLE_WIDTH  = 0x01 << 4;
    public static final byte CHARACTER_SIZE_TRIPLE_WIDTH  = 0x02 << 4;
    public static final byte CHARACTER_SIZE_4X_WIDTH      = 0x03 << 4;
    public static final byte CHARACTER_SIZE_5X_WIDTH      = 0x04 << 4;
    public static final byte CHARACTER_SIZE_6X_WIDTH      = 0x05 << 4;
    public static final byte CHARACTER_SIZE_7X_WIDTH      = 0x06 << 4;
    public static final byte CHARACTER_SIZE_8X_WIDTH      = 0x07 << 4;
    public static final byte CHARACTER_SIZE_NORMAL_HEIGHT = 0x00;
    public static final byte CHARACTER_SIZE_DOUBLE_HEIGHT = 0x01;
    public static final byte CHARACTER_SIZE_TRIPLE_HEIGHT = 0x02;
    public static final byte CHARACTER_SIZE_4X_HEIGHT     = 0x03;
    public static final byte CHARACTER_SIZE_5X_HEIGHT     = 0x04;
    public static final byte CHARACTER_SIZE_6X_HEIGHT     = 0x05;
    public static final byte CHARACTER_SIZE_7X_HEIGHT     = 0x06;
    public static final byte CHARACTER_SIZE_8X_HEIGHT     = 0x07;

    /**
     * Values for the n argument of transmitRealTimeStatus. checkStatus uses TRANSMITS_INK_STATUS
     * for one of its models.
     */
    public static final byte TRANSMITS_PAPER_SENSOR_STATUS      = 0x01;
    public static final byte TRANSMITS_DRAWER_KICK_OUT_CONNECTOR_STATUS = 0x02;
    public static final byte TRANSMITS_INK_STATUS                       = 0x04;

    /**
     * The one cached instance that getInstance hands out. It is created on the first call and kept
     * for the life of the class.
     */
    protected static Printer printer = null;
    /**
     * Compared in printBitmap and checkStatus to choose a path. If it matches neither branch, both
     * methods throw a RuntimeException that includes the value.
     */
    private String mModel;

    /**
     * Runs only through getInstance. The native loadSettings receives the context passed to that
     * first call.
     */
    protected Printer(Context context) {
        loadSettings(context);
    }

    /**
     * Returns the cached instance when there is one, so only the first caller's context ever
     * reaches loadSettings and later arguments are ignored.
     */
    public static Printer getInstance(Context context) {
        if (printer != null) {
            return printer;
        }

        printer = new Printer(context);
        return printer;
    }

    public static Printer getInstance() {
        // Delegates with a null context. This only matters if it is the first call, because then
        // the constructor runs with null.
        return getInstance(null);
    }

    /**
     * Open printer device.
     */
    public native int open();

    /**
     * Close printer device.
     */
    public native int close();

    /**
     * Power on printer device.
     */
    public native int powerOn();

    /**
     * Power off printer device.
     */
    public native int powerOff();

    /**
     * Send ESC/POS command.
     */
    public int escPosCommandSend(byte[] cmd) {
        // Sends the command without a response buffer; the overloads that need a reply pass their
        // own array.
        return escPosCommandSend(cmd, null);
    }

    /**
     * Send ESC/POS command and read response from printer device.
     */
    public native int escPosCommandSend(byte[] cmd, byte[] resp);

    /**
     * HT
     */
    public int horizontalTab() {
        // checkStatus runs before anything is sent, so an empty paper roll stops this call with an
        // exception and no byte reaches the device.
        checkStatus();

        byte[] cmd = {
                HT
        };

        return escPosCommandSend(cmd);
    }

    /**
     * LF
     */
    public int printAndLineFeed() {
        checkStatus();

        byte[] cmd = {
                LF
        };

        return escPosCommandSend(cmd);
    }

    /**
     * FF
     */
    public int printAndReturnToStandardMode() {
        checkStatus();

        byte[] cmd = {
                FF
        };

        return escPosCommandSend(cmd);
    }

    /**
     * CR
     */
    public int printAndCarriageReturn() {
        checkStatus();

        byte[] cmd = {
                CR
        };

        return escPosCommandSend(cmd);
    }


    /**
     * DLE EOT n
     */
    public int transmitRealTimeStatus(byte n, byte option, byte[] status) {
        // Four-byte form that adds an option byte after n. The device's reply is read into the
        // caller's status array.
        byte[] cmd = {
                DLE,
                EOT,
                n,
                option
        };

        return escPosCommandSend(cmd, status);
    }

    public int transmitRealTimeStatus(byte n, byte[] status) {
        // Three-byte form without the option byte. checkStatus uses this overload and reads the
        // reply from status[0].
        byte[] cmd = {
                DLE,
                EOT,
                n
        };

        return escPosCommandSend(cmd, status);
    }

    /**
     * DLE ENQ n
     */
    public int sendRealTimeRequestToPrinter(byte n) {
        // Real-time request that skips checkStatus, so it is still sent when paper is out.
        byte[] cmd = {
                DLE,
                ENQ,
                n
        };

        return escPosCommandSend(cmd);
    }

    /**
     * CAN
     */
    public int cancelPrintDataInPageMode()   {
        byte[] cmd = {
            CAN
        };

        return escPosCommandSend(cmd);
    }

    /**
     * ESC SP n
     */
    public int setRightSideCharacterSpacing(byte n)   {
        byte[] cmd = {
                ESC,
                SP,
                n
        };

        return escPosCommandSend(cmd);
    }

    /**
     * ESC ! n
     */
    public int selectPrintMode(byte n) {
        byte[] cmd = {
                ESC,
                '!',
                n
        };

        return escPosCommandSend(cmd);
    }

    /**
     * ESC $ nL nH
     */
    public int setAbsolutePrintPosition(byte nL, byte nH) {
        byte[] cmd = {
                ESC,
                '$',
                nL,
                nH
        };

        return escPosCommandSend(cmd);
    }

    public int setAbsolutePrintPosition(int n) {
        // Splits n into little-endian low and high bytes. For example 300 gives 0x2C then 0x01,
        // and bits above 16 are dropped.
        byte[] cmd = {
                ESC,
                '$',
                (byte) n,
                (byte) (n >> 8)
        };

        return escPosCommandSend(cmd);
    }

    public int selectUserDefinedCharacterSet()       {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int cancelUserDefinedCharacterSet()      {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    /**
     * ESC * m nL nH d1...dk
     */
    public int selectBitImageMode(byte m, byte nL, byte nH, byte[] data)   {
        // Status is checked before the array is built, so a paper-out condition throws even when
        // data is valid.
        checkStatus();

        // Five header bytes come first, followed by the dot data copied in. data must not be null,
        // because data.length is read here.
        byte[] cmd = new byte[5 + data.length];

        cmd[0] = ESC;
        cmd[1] = '*';
        cmd[2] = m;
        cmd[3] = nL;
        cmd[4] = nH;

        System.arraycopy(data, 0, cmd,5, data.length);

        return escPosCommandSend(cmd);
    }

    /**
     * Takes the dot count as an int and splits it little-endian like setAbsolutePrintPosition.
     * printBitmapInBitImageBands calls this overload once per band.
     */
    public int selectBitImageMode(byte m, int n, byte[] data)   {
        checkStatus();

        byte[] cmd = new byte[5 + data.length];

        // Unlike the byte overload, this one passes a one-byte response buffer to the native send.
        byte[] resp = new byte[1];

        cmd[0] = ESC;
        cmd[1] = '*';
        cmd[2] = m;
        cmd[3] = (byte) n;
        cmd[4] = (byte) (n >> 8);

        System.arraycopy(data, 0, cmd,5, data.length);

        return escPosCommandSend(cmd, resp);
    }

    public int turnOneDotWidthUnderlineModeOn()   {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int turnTwoDotWidthUnderlineModeOn()   {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int turnUnderlineModeOff()   {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int selectDefaultLineSpacing()        {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    /**
     * ESC 3 n
     */
    public int setLineSpacing(byte n)        {
        // printBitmapInBitImageBands sets this to the band height so each line feed moves exactly
        // one band down.
        byte[] cmd = {
                ESC,
                '3',
                n
        };

        return escPosCommandSend(cmd);
    }

    public int initializePrinter()   {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int turnEmphasizedModeOn() {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int turnEmphasizedModeOff() {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int turnDoubleStrikeModeOn() {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int turnDoubleStrikeModeOff() {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    /**
     * ESC J n
     */
    public int printAndFeedPaper(byte n)   {
        // Feeds paper, so status is checked first; the same holds for printAndFeedLines and
        // printAndReverseFeedLines.
        checkStatus();

        byte[] cmd = {
                ESC,
                'J',
                n
        };

        return escPosCommandSend(cmd);
    }

    /**
     * ESC M n
     */
    public int selectCharacterFont(byte n)   {
        byte[] cmd = {
                ESC,
                'M',
                n
        };

        return escPosCommandSend(cmd);
    }

    public int turn90DegreesClockwiseRotationModeOnWithOneDotCharacterSpacing()  {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int turn90DegreesClockwiseRotationModeOnWithOneAndAHalfDotCharacterSpacing()  {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int turn90DegreesClockwiseRotationModeOff()   {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int leftJustification()   {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int centeringJustification()   {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int rightJustification()   {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    /**
     * ESC c3 n
     */
    public int selectPaperSensorToOutputPaperEndSignal(byte n) {
        // The letter 'c' and the digit '3' are sent as two separate bytes after ESC, followed by
        // n.
        byte[] cmd = {
                ESC,
                'c',
                '3',
                n
        };

        return escPosCommandSend(cmd);
    }

    /**
     * ESC d n
     */
    public int printAndFeedLines(byte n)   {
        checkStatus();

        byte[] cmd = {
                ESC,
                'd',
                n
        };

        return escPosCommandSend(cmd);
    }

    /**
     * ESC e n
     */
    public int printAndReverseFeedLines(byte n)   {
        checkStatus();

        byte[] cmd = {
                ESC,
                'e',
                n
        };

        return escPosCommandSend(cmd);
    }

    /**
     * ESC p m t1 t2
     */
    public int generatePulse(byte m, byte t1, byte t2) {
        // Sent without checkStatus, so it does not depend on paper being present.
        byte[] cmd = {
                ESC,
                'p',
                m,
                t1,
                t2
        };

        return escPosCommandSend(cmd);
    }

    /**
     * ESC r n
     */
    public int selectPrintingColor(byte n) {
        byte[] cmd = {
                ESC,
                'r',
                n
        };

        return escPosCommandSend(cmd);
    }

    /**
     * ESC t n
     */
    public int selectCharacterCodeTable(byte n) {
        byte[] cmd = {
                ESC,
                't',
                n
        };

        return escPosCommandSend(cmd);
    }

    public int transmitPaperSensorStatus(byte[] status) {

        // Sends with the caller's status buffer. checkStatus reads status[0] after this call for
        // its second model.
        return escPosCommandSend(new byte[]{}, status);
    }

    public int turnUpsideDownPrintModeOn() {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int turnUpsideDownPrintModeOff() {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    /**
     * FS ! n
     */
    public int selectPrintModeForKanjiCharacters(byte n) {
        byte[] cmd = {
                FS,
                '!',
                n
        };

        return escPosCommandSend(cmd);
    }

    public int selectKanjiCharacterMode() {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int turnOneDotWidthUnderlineModeOnForKanjiCharacters() {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int turnTwoDotWidthUnderlineModeOnForKanjiCharacters() {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int turnUnderlineModeOffForKanjiCharacters() {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    /**
     * FS S n1 n2
     */
    public int setKanjiCharacterSpacing(byte n1, byte n2) {
        // n1 and n2 are sent in that order after FS 'S', with no range check here.
        byte[] cmd = {
            FS,
            'S',
            n1,
            n2
        };

        return escPosCommandSend(cmd);
    }

    public int turnQuadrupleSizeModeOnForKanjiCharacters() {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int turnQuadrupleSizeModeOffForKanjiCharacters() {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    /**
     * GS ! n
     */
    public int selectCharacterSize(byte n) {
        // n is usually a CHARACTER_SIZE width constant ORed with a height constant.
        byte[] cmd = {
                GS,
                '!',
                n
        };

        return escPosCommandSend(cmd);
    }

    public int turnReversePrintingModeOn()   {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int turnReversePrintingModeOff()   {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    /**
     * GS H n
     */
    public int selectPrintPositionOfHRICharacters(byte n)   {
        byte[] cmd = {
                GS,
                'H',
                n
        };

        return escPosCommandSend(cmd);
    }

    /**
     * GS L nL nH
     */
    public int setLeftMargin(byte nL, byte nH) {
        // Byte form that takes the margin already split into low and high bytes.
        byte[] cmd = {
                GS,
                'L',
                nL,
                nH,
        };

        return escPosCommandSend(cmd);
    }

    public int setLeftMargin(int n) {
        // Int form that splits n little-endian, the same way as setAbsolutePrintPosition.
        byte[] cmd = {
                GS,
                'L',
                (byte) n,
                (byte) (n >> 8),
        };

        return escPosCommandSend(cmd);
    }

    public int clearBufferAndSetPrintPositionToTheBeginningOfPrintLine()   {
        byte[] cmd = {
        };

        return escPosCommandSend(cmd);
    }

    public int printBufferAndSetPrintPositionToTheBeginningOfPrintLine() {
        checkStatus();

        return escPosCommandSend(new byte[]{});
    }

    /**
     * GS V m
     */
    public int selectCutModeAndCutPaper(byte m) {
        // Cutting is treated as a printing step, so status is checked before the cut command is
        // sent.
        checkStatus();

        byte[] cmd = {
                GS,
                'V',
                m,
        };

        return escPosCommandSend(cmd);
    }

    /**
     * GS V m n
     */
    public int selectCutModeAndCutPaper(byte m, byte n) {
        checkStatus();

        byte[] cmd = {
                GS,
                'V',
                m,
                n
        };

        return escPosCommandSend(cmd);
    }

    /**
     * GS h n
     */
    public int selectBarcodeHeight(byte n)   {
        byte[] cmd = {
                GS,
                'h',
                n
        };

        return escPosCommandSend(cmd);
    }

    /**
     * GS k m d1...dk NUL
     */
    public int printBarcode(byte m, byte[] data) {
        checkStatus();

        // Size is three header bytes, the data, and one closing NUL. For example, 12 digits need
        // 16 bytes.
        byte[] cmd = new byte[4 + data.length];
        cmd[0] = GS;
        cmd[1] = 'k';
        cmd[2] = m;

        System.arraycopy(data, 0, cmd,3, data.length);

        // The trailing NUL ends the barcode data in this form, so no length byte is sent.
        cmd[3 + data.length] = NUL;

        return escPosCommandSend(cmd);
    }

    /**
     * GS k m n d1...dn
     */
    public int printBarcode(byte m, byte n, byte[] data) {
        checkStatus();

        // Maps codes 0x00 to 0x06 into the letter range: CODE39 (0x04) becomes 0x45 and CODABAR
        // (0x06) becomes 0x47. Codes from 0x48 up are outside the range and pass unchanged.
        if (m >= BARCODE_SYSTEM_UPC_A && m <= BARCODE_SYSTEM_CODABAR) {
            m = (byte) (m + 'A');
        }

        // Four header bytes: GS, 'k', the system and the count n. n is sent as given and is not
        // checked against data.length.
        byte[] cmd = new byte[4 + data.length];

        cmd[0] = GS;
        cmd[1] = 'k';
        cmd[2] = m;
        cmd[3] = n;

        System.arraycopy(data, 0, cmd,4, data.length);

        return escPosCommandSend(cmd);
    }

    /**
     * GS r n
     */
    public int transmitStatus(byte n, byte[] resp)   {
        // The device's reply is read into resp, unlike most builders, which send without a
        // response buffer.
        byte[] cmd = {
                GS,
                'r',
                n
        };

        return escPosCommandSend(cmd, resp);
    }

    /**
     * GS v0 m xL xH yL yH d1...dk
     */
    public int printRasterBitImage(byte m, byte xL, byte xH, byte yL, byte yH, byte[] data)   {
        checkStatus();

        byte[] cmd = new byte[8 + data.length];

        cmd[0] = GS;
        cmd[1] = 'v';
        cmd[2] = '0';
        cmd[3] = m;
        cmd[4] = xL;
        cmd[5] = xH;
        cmd[6] = yL;
        cmd[7] = yH;

        System.arraycopy(data, 0, cmd,8, data.length);

        return escPosCommandSend(cmd);
    }

    /**
     * x is the width in bytes per row, not in pixels, and y is the row count. Both are split
     * little-endian into the four header bytes.
     */
    public int printRasterBitImage(byte m, int x, int y, byte[] data)   {
        checkStatus();

        byte[] cmd = new byte[8 + data.length];

        cmd[0] = GS;
        cmd[1] = 'v';
        cmd[2] = '0';
        cmd[3] = m;
        cmd[4] = (byte) x;
        cmd[5] = (byte) (x >> 8);
        cmd[6] = (byte) y;
        cmd[7] = (byte) (y >> 8);

        System.arraycopy(data, 0, cmd,8, data.length);

        return escPosCommandSend(cmd);
    }

    /**
     * GS w n
     */
    public int setBarcodeWidth(byte n)   {
        byte[] cmd = {
                GS,
                'w',
                n
        };

        return escPosCommandSend(cmd);
    }

    public int printBitmap(Bitmap bitmap) {
        // Sends the bitmap as one raster image in the first branch, or as 24-dot double-density
        // bands in the second branch. Any other model throws instead of printing.
        if ("".equals(mModel)) {
            return printBitmapAsRasterImage(bitmap);
        } else if ("".equals(mModel)) {
            return printBitmapInBitImageBands(bitmap, BIT_IMAGE_MODE_24_DOT_DOUBLE_DENSITY);
        } else {
            throw new RuntimeException("Unknown printer model: " + mModel + ".");
        }
    }

    /**
     * Converts each pixel to one dot by darkness weighted with alpha, packs 8 dots per byte row by
     * row, and sends the whole image with one raster command. printRasterBitImage calls
     * checkStatus before sending.
     */
    private int printBitmapAsRasterImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] pixels = new int[width * height];
        // Each row is rounded up to whole bytes. For example, a 100-pixel-wide image uses
        // (100+7)/8 = 13 bytes per row, and 50 rows give 650 bytes. The spare low bits of the last
        // byte stay zero.
        byte[] data = new byte[height * ((width + 7) / 8)];

        bitmap.getPixels(pixels,0, width, 0, 0, width, height);

        int a,r,g,b;
        float gray;

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // The unsigned shift keeps alpha in 0 to 255, because the sign bit of an ARGB int
                // is the top bit of alpha.
                a = (pixels[i * width + j] & 0xff000000) >>> 24;
                r = (pixels[i * width + j] & 0x00ff0000) >>> 16;
                g = (pixels[i * width + j] & 0x0000ff00) >>> 8;
                b = pixels[i * width + j] & 0x000000ff;

                // Weighted luminance from 0 (black) to 255 (white), with green counting most.
                gray = r * 0.3F + g * 0.59F + b * 0.11F;

                // Darkness (255 - gray) is scaled by opacity and the dot is set at 128 or more.
                // Opaque gray 100 gives about 155 and prints, opaque gray 200 gives about 55 and
                // does not, and a fully transparent pixel gives 0.
                if ((int) ((255.0F - gray) * (a / 255.0F)) >= 128) {
                    // The most significant bit is the leftmost pixel. For example, pixel j = 10
                    // sets mask 128 >> 2 = 0x20 in byte 10/8 = 1 of its row.
                    data[i * ((width + 7) / 8) + j / 8] |= (128 >> (j % 8));
                }
            }
        }

        // Mode 0 is passed with the width in bytes, which is the unit printRasterBitImage expects
        // for x.
        return printRasterBitImage((byte) 0,(width + 7) / 8, height, data);
    }

    /**
     * Prints the bitmap as horizontal bands of 8 or 24 rows. Each band is column-major bit-image
     * data sent with selectBitImageMode and then fed with a line feed. Later bands are sent only
     * if every earlier send returned RESULT_OK.
     */
    private int printBitmapInBitImageBands(Bitmap bitmap, int mode) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] pixels = new int[width * height];
        // These start values are used as is when mode is not matched: horizontalScale is always 8,
        // and verticalScale is set again by the switch.
        int verticalScale = 24;
        int horizontalScale = 8;

        // The default case has no break, so any unlisted mode is changed to 24-dot single density
        // and falls through to use 24 rows.
        switch (mode) {
            default:
                mode = BIT_IMAGE_MODE_24_DOT_SINGLE_DENSITY;
            case BIT_IMAGE_MODE_24_DOT_SINGLE_DENSITY:
            case BIT_IMAGE_MODE_24_DOT_DOUBLE_DENSITY:
                verticalScale = 24;
                break;
            case BIT_IMAGE_MODE_8_DOT_SINGLE_DENSITY:
            case BIT_IMAGE_MODE_8_DOT_DOUBLE_DENSITY:
                verticalScale = 8;
                break;
        }

        // Width rounds up to a multiple of 8 and height to a multiple of the band height. With
        // 24-row bands, a 100 by 50 image becomes 104 columns and 72 rows, which is 3 bands.
        int dotWidth = ((width + horizontalScale - 1) / horizontalScale) * horizontalScale;
        int dotHeight = ((height + verticalScale - 1) / verticalScale) * verticalScale;

        bitmap.getPixels(pixels,0, width, 0, 0, width, height);

        int a,r,g,b;
        float gray;
        // Each band is fed by its own height, so the next band starts right below it.
        int ret = setLineSpacing((byte) verticalScale);
        // The loop ends at the first failed send, and that failing code is what the method
        // returns.
        for (int k = 0; k < dotHeight / verticalScale && ret == RESULT_OK; k++) {
            // One band holds verticalScale/8 bytes per column. With 24 rows and 104 columns that
            // is 3 × 104 = 312 bytes.
            byte[] data = new byte[verticalScale * dotWidth / 8];

            // The row bound stops at the image height, so in the last band the rows past the
            // bitmap stay blank. In the 50-row example only rows 48 and 49 fill the third band.
            for (int i = 0; i < verticalScale && k * verticalScale + i < height; i++) {
                for (int j = 0; j < width; j++) {
                    a = (pixels[(k * verticalScale + i) * width + j] & 0xff000000) >>> 24;
                    r = (pixels[(k * verticalScale + i) * width + j] & 0x00ff0000) >>> 16;
                    g = (pixels[(k * verticalScale + i) * width + j] & 0x0000ff00) >>> 8;
                    b = pixels[(k * verticalScale + i) * width + j] & 0x000000ff;

                    gray = r * 0.3F + g * 0.59F + b * 0.11F;

                    if ((int) ((255.0F - gray) * (a / 255.0F)) >= 128) {
                        // Data is column-major: column j owns verticalScale/8 consecutive bytes,
                        // with the top row in the high bit. With 24 rows, row i = 10 of column j
                        // sets mask 0x20 in byte j × 3 + 1.
                        data[j * verticalScale / 8 + i / 8] |= (128 >> (i % 8));
                    }
                }
            }

            // The padded width is sent as the column count, so the columns past the bitmap width
            // (100 to 103 in the example) print blank.
            ret = selectBitImageMode((byte) mode,dotWidth, data);
            // The line feed prints the buffered band and moves down by the line spacing set before
            // the loop.
            if (ret == RESULT_OK) ret = printAndLineFeed();
        }

        return ret;
    }

    /**
     * Gates printing commands: it returns nothing and throws PaperExhaustedException or
     * RuntimeException instead. The query and how the reply byte is read depend on mModel.
     */
    private void checkStatus()  {
        byte[] status = new byte[1];

        if ("".equals(mModel)) {
            // 0x12 is the normal status, 0x72 means the paper is out
            int ret = transmitRealTimeStatus(TRANSMITS_INK_STATUS, status);
            // A failed query also throws, so a printing call never goes ahead without a status
            // byte.
            if (ret != RESULT_OK) {
                throw new RuntimeException("Command send error! " + ret);
            }

            // Any reply other than the two known values is reported with the raw byte in the
            // exception message.
            if (status[0] == 0x72) {
                throw new PaperExhaustedException("No paper!");
            } else if (status[0] != 0x12) {
                throw new RuntimeException("Unknown error with status " + status[0] + ".");
            }
        } else if ("".equals(mModel)) {
            // bit 2: no paper, bit 7: overheat
            int ret = transmitPaperSensorStatus(status);
            if (ret != RESULT_OK) {
                throw new RuntimeException("Command send error! " + ret);
            }

            // Paper-out is tested before overheat, so a reply with both bits set is reported as
            // paper-out.
            if ((status[0] & (1 << 2)) == 4) {
                throw new PaperExhaustedException("No paper!");
            } else if ((status[0] & (1 << 7)) == (1 << 7)) {
                throw new RuntimeException("Printer overheat.");
            }
        } else {
            // A model matching neither branch fails every status check, so every printing command
            // throws.
            throw new RuntimeException("Unknown printer model: " + mModel + ".");
        }
    }

    /**
     * Called once from the constructor with whatever context getInstance received.
     */
    private native void loadSettings(Context context);

    static {
        // The libraries load when the class initializes, before the constructor calls the native
        // loadSettings.
        System.loadLibrary("xml2");
        System.loadLibrary("usb-1.0");
        System.loadLibrary("");
        System.loadLibrary("AraBMApiPrinter");
    }
}
