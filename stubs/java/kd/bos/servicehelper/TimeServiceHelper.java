// Stand-in for the platform's time service: the current time.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {
	public static Date now() {
		return new Date();
	}
}
