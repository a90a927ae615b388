package util;

import java.math.BigDecimal;

public class StringUtil {
    /** round float to one decimal place, and return it in String **/
    public static String floatFormat(float f) {
        BigDecimal bigDecimal = new BigDecimal(f);
        return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_DOWN).toString();
    }
}
