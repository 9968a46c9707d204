/* Stand-in for the host framework: a date value of a document field. */
package so.util.calendar;

import java.util.Date;

public class DateValue extends Date {
    public DateValue(long millis) {
        super(millis);
    }
}
