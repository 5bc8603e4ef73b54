package app.net;

public class TimeUtils {


    // get current time in seconds
    public static long currentTimeSeconds(){
        // Integer division truncates, e.g. 1500 ms gives 1 s.
        return (System.currentTimeMillis() / 1000L);
    }
}
