package so;

public class Java {
    /** converts a center point to the top-left corner of a rectangle of the given size **/
    public static int[] centerPointToLeftTop(int x, int y, int width, int height) {
        return new int[]{x-(width/2),y-(height/2)};
    }

    /*** Converting Byte-Array to Hex-String ***/
    final private static char[] hexArray = "0123456789abcdef".toCharArray();
    public static String byteArrayToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length*2];
        int i = 0;
        while (i<bytes.length)
        {
            int v = bytes[i]&0xff;
            hexChars[i*2] = hexArray[v>>>4];
            hexChars[i*2+1] = hexArray[v&0x0f];
            i++;
        }
        return new String(hexChars);
    }
}
