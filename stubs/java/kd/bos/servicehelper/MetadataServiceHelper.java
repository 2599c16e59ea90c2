// Stand-in for the platform's metadata service.
package kd.bos.servicehelper;

import host.Meta;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {

	public static MainEntityType getDataEntityType(String entityNumber) {
		return Meta.type(entityNumber);
	}
}
