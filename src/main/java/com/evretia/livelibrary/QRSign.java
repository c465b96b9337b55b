/*
 * Builds one string from the SSID, password and stream URL, then getSign encodes it byte by byte
 * with a fixed substitution over ASCII letters and digits. The constructor sets the only shared
 * state, which getSign reads without changing.
 */
package com.evretia.livelibrary;

class QRSign {
    private String source;

    QRSign(final String ssid, final String password, final String streamUrl) {
        // Fields are joined with "\n\r"; these separators, like every byte that is not an ASCII
        // letter or digit, pass through getSign unchanged.
        this.source = String.format("%s\n" +
                    "\r" +
                    "%s\n" +
                    "\r" +
                    "%s", ssid, password, streamUrl);
    }

    // Letters are rotated by 17 with their case swapped; digits are rotated by 5 and their low bit flipped.
    String getSign() {
        // Uses the platform default charset; bytes of non-ASCII characters are negative here, so
        // they match no range and are copied as they are.
        byte[] inBuf = source.getBytes();
        int len = inBuf.length;
        byte[] outBuf = new byte[len];
        for (int i = 0; i < len; i++) {
            int val = inBuf[i];
            if (val >= 'a' && val <= 'z') {
                val += 17;
                if (val <= 'z'){
                    val += -32;
                    outBuf[i] = (byte) (val);
                }else{
                    // Wraps past 'z' and uppercases in one step: 'j' is 106, plus 17 gives 123,
                    // minus 58 gives 65, 'A'.
                    val += -58;
                    outBuf[i] = (byte)(val);
                }

            }else if (val >= 'A' && val <= 'Z') {
                val += 17;
                if (val <= 'Z'){
                    val += 32;
                    outBuf[i] = (byte)(val);
                }else {
                    // 'J' is 74, plus 17 gives 91, plus 6 gives 97, 'a'.
                    val += 6;
                    outBuf[i] = (byte) (val);
                }

            }else if (val >= '0' && val <= '9') {
                val += 5;
                if (val <= '9'){
                    outBuf[i] = (byte)(val ^ 1);
                }else {
                    // '7' plus 5 gives 60, minus 10 gives '2', and XOR 1 gives '3'.
                    val += -10;
                    outBuf[i] = (byte) (val ^ 1);
                }

            }else {
                outBuf[i] = (byte)(val);
            }
        }
        return new String(outBuf);
    }
}
