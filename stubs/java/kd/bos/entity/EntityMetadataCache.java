// Stand-in for the platform's metadata cache: entity types read from the metadata files.
package kd.bos.entity;

import host.Meta;

public class EntityMetadataCache {

	public static MainEntityType getDataEntityType(String entityNumber) {
		return Meta.type(entityNumber);
	}
}
