// Stand-in for the platform's extended data entity set: data entities grouped by entity key.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtendedDataEntitySet {
	private final Map<String, List<ExtendedDataEntity>> entities = new HashMap<>();

	public void add(String entityKey, ExtendedDataEntity entity) {
		entities.computeIfAbsent(entityKey, k -> new ArrayList<>()).add(entity);
	}

	public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
		List<ExtendedDataEntity> list = entities.get(entityKey);
		return list == null ? new ExtendedDataEntity[0] : list.toArray(new ExtendedDataEntity[0]);
	}
}
