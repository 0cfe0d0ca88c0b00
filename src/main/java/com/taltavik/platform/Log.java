/*
 * Writes messages to standard output. print and printObject always write, and logLevel writes only
 * when the level's bit is set in logMask, with a bracketed level prefix.
 */
package com.taltavik.platform;

/**
 * Console logging with level filtering
 *
 */
public class Log {

    /**
     * All eight level bits are set, 255, so every defined level is printed by default; clearing a
     * bit silences that level.
     */
    public static int logMask = (Log.INFO | Log.WARNING | Log.ERROR | Log.USER_A | Log.USER_B | Log.USER_C | Log.USER_D | Log.ADMANAGER);
    
    public static void print(String string)
    {
        System.out.println(string);
    }
    
    public static void printObject(Object string)
    {
        System.out.println(string);
    }
    
    public static void logLevel(String string, int logLevel)
    {
        // A level is printed if any of its bits is in the mask.
        if ((logMask & logLevel) != 0) {
            System.out.println(levelPrefix(logLevel) + string);
        }
    }
    
    /**
     * Only the eight single-bit constants have a prefix; any other value, including a combination
     * of bits, returns null, and string concatenation prints it as "null".
     */
    private static String levelPrefix(int level) {
        switch (level) {
            case INFO:
                return "[INFO] ";
            case WARNING:
                return "[WARNING] ";
            case ERROR:
                return "[ERROR] ";
            case USER_A:
                return "[USER_A] ";
            case USER_B:
                return "[USER_B] ";
            case USER_C:
                return "[USER_C] ";
            case USER_D:
                return "[USER_D] ";
            case ADMANAGER:
                return "[AD_MANAGER] ";
            default:
                return null;
        }
    }
    
    /**
     * Writes five ERROR-level lines, so nothing appears if ERROR is cleared from logMask.
     */
    public static void logException(String tag, Exception e){
        logLevel("=========================Exception==============================", ERROR);
        logLevel("TAG:\t"+tag, ERROR);
        logLevel("EXCEPTION:\t"+e, ERROR);
        logLevel("STACK_TRACE:\t"+java.util.Arrays.toString(e.getStackTrace()), ERROR);
        logLevel("====================================================================", ERROR); 
    }
    
    /**
     * Each level is a distinct power of two, so levels can be combined with | in logMask.
     */
    public static final int INFO = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 4;
    public static final int USER_A = 8;
    public static final int USER_B = 16;
    public static final int USER_C = 32;
    public static final int USER_D = 64;
    public static final int ADMANAGER = 128;
    
}
