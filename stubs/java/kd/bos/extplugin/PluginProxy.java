// Stand-in for the platform's extension-point proxy: with no registered extension the default service is called.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class PluginProxy<T> {
	private final T defaultService;

	private PluginProxy(T defaultService) {
		this.defaultService = defaultService;
	}

	public static <T> PluginProxy<T> create(T defaultService, Class<T> type, String extPointName, PluginFilter filter) {
		return new PluginProxy<>(defaultService);
	}

	public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
		List<R> results = new ArrayList<>();
		if (defaultService != null) {
			results.add(call.apply(defaultService));
		}
		return results;
	}
}
