// Stand-in for the utilities' date helpers.
package pt.bratevex.utils.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String simpleDateToString(Date date) {
		return date == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(date);
	}

	public static String simpleDateTimeToString(Date date) {
		return date == null ? "" : new SimpleDateFormat("dd-MM-yyyy HH:mm").format(date);
	}
}
