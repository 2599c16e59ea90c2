// Stand-in for the platform's base-data entity type.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {

	public BasedataEntityType(String name, String caption) {
		super(name, caption);
	}
}
