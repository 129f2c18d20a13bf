/*
 * Gathers the rating dialog's string, layout and view ids into int constants grouped by kind, so
 * dialog code reads them from one class.
 */
package app.rate;

/**
 * Resource identifiers used by the rating dialog.
 */
public final class Resources2 {

    /**
     * Holds a title and message plus labels for three choices: rate, rate later and cancel.
     */
    public static final class Strings {
        public static final int
                rmp_appirater_rate_title = R.string.rmp_appirater_rate_title,
                rmp_appirater_rate_message = R.string.rmp_appirater_rate_message,
                rmp_appirater_rate = R.string.rmp_appirater_rate,
                rmp_appirater_rate_later = R.string.rmp_appirater_rate_later,
                rmp_appirater_rate_cancel = R.string.rmp_appirater_rate_cancel;
    }

    public static final class Layouts {
        public static final int
                rmp_appirater_dialog = R.layout.rmp_appirater_dialog;
    }

    /**
     * Holds ids of the message view and the three choice views.
     */
    public static final class Ids {
        public static final int
                message = R.id.message,
                rate = R.id.rate,
                rate_later = R.id.rate_later,
                rate_cancel = R.id.rate_cancel;
    }
}
