// Stand-in host machinery: reads the forms' metadata files (metadata/<entity>.json) into entity types.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

/**
 * Loads metadata/<entity>.json from the classpath once per entity and caches both the parsed JSON
 * and the built entity type. A missing file, or one holding an empty object, is cached as empty
 * and reads as null. type builds a BasedataEntityType when kind is "basedata" and a MainEntityType
 * otherwise, giving it an id property, one property per field and an EntryProp per entry whose row
 * type adds seq. property maps each field kind to a property class and its default value. create
 * instantiates plug-in classes by name through their no-argument constructor.
 */
public final class Meta {

	private static final Map<String, JSONObject> JSONS = new ConcurrentHashMap<>();
	private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

	private Meta() {
	}

	/** The raw metadata of a form, or null when the form has none. */
	public static JSONObject json(String entity) {
		if (entity == null) {
			return null;
		}
		return JSONS.computeIfAbsent(entity, key -> {
			try (InputStream in = Meta.class.getClassLoader().getResourceAsStream("metadata/" + key + ".json")) {
				return in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}).isEmpty() ? null : JSONS.get(entity);
	}

	/** The entity whose stored bills a form shows: a change form edits its plan's data. */
	public static String storage(String entity) {
		JSONObject json = json(entity);
		return json == null || json.getString("dataEntity") == null ? entity : json.getString("dataEntity");
	}

	public static MainEntityType type(String entity) {
		JSONObject json = json(entity);
		if (json == null) {
			return null;
		}
		return TYPES.computeIfAbsent(entity, key -> {
			String caption = json.getString("caption");
			MainEntityType type = "basedata".equals(json.getString("kind")) ? new BasedataEntityType(key, caption)
					: new MainEntityType(key, caption);
			fill(type, json);
			return type;
		});
	}

	private static void fill(DynamicObjectType type, JSONObject json) {
		type.addProperty(new DynamicProperty("id", "long", 0L));
		JSONObject fields = json.getJSONObject("fields");
		if (fields != null) {
			for (Map.Entry<String, Object> field : fields.entrySet()) {
				type.addProperty(property(field.getKey(), field.getValue()));
			}
		}
		JSONObject entries = json.getJSONObject("entries");
		if (entries != null) {
			for (Map.Entry<String, Object> entry : entries.entrySet()) {
				DynamicObjectType rowType = new DynamicObjectType(entry.getKey());
				rowType.addProperty(new DynamicProperty("seq", "int", 0));
				fill(rowType, (JSONObject) entry.getValue());
				type.addProperty(new EntryProp(entry.getKey(), rowType));
			}
		}
	}

	/** A field is "kind", "kind:baseentity" or {"type": kind, "entity", "default", "items"}. */
	static DynamicProperty property(String name, Object spec) {
		JSONObject object = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
		String kind = spec instanceof String ? (String) spec : object.getString("type");
		String entity = object.getString("entity");
		if (kind.contains(":")) {
			entity = kind.substring(kind.indexOf(':') + 1);
			kind = kind.substring(0, kind.indexOf(':'));
		}
		Object def = object.get("default");
		switch (kind) {
		case "org":
			return new BasedataProp(name, entity == null ? "bos_org" : entity);
		case "user":
			return new BasedataProp(name, entity == null ? "bos_user" : entity);
		case "basedata":
			return new BasedataProp(name, entity);
		case "attachment":
		case "mulbasedata":
			DynamicObjectType rowType = new DynamicObjectType(name);
			String base = entity == null ? "bd_attachment" : entity;
			rowType.addProperty(new DynamicProperty("id", "long", 0L));
			rowType.addProperty(new BasedataProp("fbasedataid", base));
			return new MulBasedataProp(name, rowType, base);
		case "date":
			return new DateProp(name);
		case "combo":
			ComboProp combo = new ComboProp(name, def == null ? "" : def.toString());
			JSONArray items = object.getJSONArray("items");
			for (int i = 0; items != null && i < items.size(); i++) {
				String value = items.getString(i);
				combo.getComboItems().add(new ValueMapItem(value, new LocaleString(value)));
			}
			return combo;
		case "int":
			return new DynamicProperty(name, kind, def == null ? 0 : object.getInteger("default"));
		case "long":
			return new DynamicProperty(name, kind, def == null ? 0L : object.getLong("default"));
		case "decimal":
			return new DynamicProperty(name, kind, def == null ? BigDecimal.ZERO : object.getBigDecimal("default"));
		case "boolean":
			return new DynamicProperty(name, kind, def == null ? Boolean.FALSE : object.getBoolean("default"));
		case "localetext":
			return new DynamicProperty(name, kind, def == null ? null : new LocaleString(def.toString()));
		default:
			return new DynamicProperty(name, kind, def == null ? "" : def.toString());
		}
	}

	/** A new instance of a plug-in class the metadata names. */
	@SuppressWarnings("unchecked")
	static <T> T create(String className) {
		try {
			return (T) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
