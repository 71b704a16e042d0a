package ru.calbelia.flowers.view.common;

/**
 * Deep links read here have the form scheme://peer?argument, for example flowers://h_button?0 or
 * flowers://sound_card?id=5: part 0 is the scheme, part 1 the peer, part 2 the argument.
 */
public class Utils {

    public interface Action {
        void run();

        static void apply(Action action) {
            if (action != null) {
                action.run();
            }
        }
    }

    public static String parseDeepLink(String deepLink, int part) {
        if (deepLink == null || part < 0) {
            return null;
        }
        String[] parts = deepLink.split("://|\\?", 3);
        return part < parts.length ? parts[part] : null;
    }

    /**
     * The value of key in a part written as key=value pairs joined by &amp;; null when absent.
     */
    public static String parseDeepLink(String deepLink, int part, String key) {
        String value = parseDeepLink(deepLink, part);
        if (value == null) {
            return null;
        }
        for (String pair : value.split("&")) {
            // Matching on key= keeps idx=1 from answering for id; the first matching pair wins.
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        return null;
    }

    /**
     * The argument (part 2) as a number, or defaultValue when it is not one.
     */
    public static int parseDeepLinkInt(String deepLink, int defaultValue) {
        try {
            // A missing argument gives null, which parseInt also rejects, so it yields
            // defaultValue too.
            return Integer.parseInt(parseDeepLink(deepLink, 2));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
