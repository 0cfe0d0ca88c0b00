package com.taltavik.platform;

/**
 * Console logging with level filtering
 *
 */
public class Log {

    /**
     * Bit mask of enabled levels; the default enables all eight. Clearing a bit silences that
     * level in logLevel.
     */
    public static int logMask = (1 | 2 | 4 | 8 | 16 | 32 | 64 | 128);
    
    /**
     * print and printObject ignore logMask and always write.
     */
    public static void print(String string)
    {
        System.out.println(string);
    }
    
    public static void printObject(Object string)
    {
        System.out.println(string);
    }
    
    /**
     * Prints only when logLevel's bit is set in logMask; the prefix is chosen by exact value, so
     * pass one of the constants below.
     */
    public static void logLevel(String string, int logLevel)
    {
        if ((logMask & logLevel) != 0) {
            System.out.println(levelPrefix(logLevel) + string);
        }
    }
    
    private static String levelPrefix(int level) {
        switch (level) {
            case 1:
                return "[INFO] ";
            case 2:
                return "[WARNING] ";
            case 4:
                return "[ERROR] ";
            case 8:
                return "[USER_A] ";
            case 16:
                return "[USER_B] ";
            case 32:
                return "[USER_C] ";
            case 64:
                return "[USER_D] ";
            case 128:
                return "[AD_MANAGER] ";
            default:
                return null;
        }
    }
    
    /**
     * Every line goes out at ERROR, so masking ERROR hides the whole block together.
     */
    public static void logException(String TAG, Exception e){
        logLevel("=========================Exception==============================", ERROR);
        logLevel("TAG:\t"+TAG, ERROR);
        logLevel("EXCEPTION:\t"+e, ERROR);
        logLevel("STACK_TRACE:\t"+java.util.Arrays.toString(e.getStackTrace()), ERROR);
        logLevel("====================================================================", ERROR); 
    }
    
    public static final int INFO = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 4;
    public static final int USER_A = 8;
    public static final int USER_B = 16;
    public static final int USER_C = 32;
    public static final int USER_D = 64;
    public static final int ADMANAGER = 128;
    
}
