// Stand-in for the platform's multi-language text, holding the current language's value.
package kd.bos.dataentity.entity;

public class LocaleString implements ILocaleString {

	private String value;

	public LocaleString() {
	}

	public LocaleString(String value) {
		this.value = value;
	}

	@Override
	public String getLocaleValue() {
		return value;
	}

	@Override
	public String toString() {
		return value == null ? "" : value;
	}
}
