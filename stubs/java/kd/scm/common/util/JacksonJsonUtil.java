// Stand-in for the supply-chain common module's JSON helper, done with jackson.
package kd.scm.common.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonJsonUtil {
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.USE_LONG_FOR_INTS, true);

	public static <T> T fromJSON(String json, Class<T> type) throws IOException {
		return MAPPER.readValue(json, type);
	}
}
