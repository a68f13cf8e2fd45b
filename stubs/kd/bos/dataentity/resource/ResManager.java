// Stand-in for the host platform's resource manager: returns the text itself with {0}, {1}... replaced by the args.
package kd.bos.dataentity.resource;

public class ResManager {

    /**
     * Ignores resId and project, unlike the platform, which looks up the translated text by them.
     */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        if (args == null || args.length == 0 || text == null) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
