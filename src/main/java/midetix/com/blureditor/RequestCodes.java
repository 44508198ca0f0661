/*
 * Request codes for startActivityForResult. Each value is different, so onActivityResult can tell
 * which launched screen returned.
 */
package midetix.com.blureditor;

public class RequestCodes {
    public static int PlayerRequestCode =7869979;
    public static int GalleryRequestCode =7869980;
    public static int ProcessingRequestCode =198766;
    public static int ShareRequestCode=98766522;
    public static int EditRequestCode =98766524;
}
